/*
 * Holds a name and a hometown as public strings set by the constructor.
 */
package com.evledor.user03.rce;

public class point
{
    public String name;
    public String hometown;

    public point(String name, String hometown){
        this.name = name;
        this.hometown = hometown;
    }
}
