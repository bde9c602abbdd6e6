/*
 * Holds one display string for a single list row.
 */
package com.evledor.user03.rce;

public class Userr 
{
     public String name;

     
     public Userr(String concepto) 
     {
         this.name = concepto;

     }
}
