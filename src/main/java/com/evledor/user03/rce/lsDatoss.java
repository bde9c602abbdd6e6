/*
 * Holds a shorter point record with a name, a distance and coordinates kept as strings rather than
 * doubles, set only through setters.
 */
package com.evledor.user03.rce;

public class lsDatoss {
    private String Nombre;
    private String Latitud;
    private String Longitud;
    private double Distancia;

    public void setNombre(String nombre) {
        Nombre = nombre;
    }

    public void setLatitud(String latitud) {
        Latitud = latitud;
    }

    public void setLongitud(String longitud) {
        Longitud = longitud;
    }

    public void setDistancia(double distancia) {
        Distancia = distancia;
    }
}
