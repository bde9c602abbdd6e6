/*
 * Holds four display strings for one list row, set by the constructor in argument order.
 */
package com.evledor.user03.rce;

public class User 
{
     public String name;
     public String hometown;
     public String name2;
     public String hometown2;
     
     public User(String tarjeta, String fecha, String importe, String concepto) 
     {
         this.name = tarjeta;
         this.hometown = fecha;
         this.name2 = importe;
         this.hometown2 = concepto;
     }
}
