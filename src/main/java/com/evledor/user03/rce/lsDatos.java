/*
 * Holds one row of the Ubicacion result as typed values, with the same six columns: Id, Nombre,
 * Direccion, Latitud, Longitud and Distancia. It offers only setters.
 */
package com.evledor.user03.rce;

public class lsDatos {
    private int Id;
    private String Nombre;
    private String Direccion;
    private double Latitud;
    private double Longitud;
    private double Distancia;

    public void setId(int id) {
        Id = id;
    }

    public void setNombre(String nombre) {
        Nombre = nombre;
    }

    public void setDireccion(String direccion) {
        Direccion = direccion;
    }

    public void setLatitud(double latitud) {
        Latitud = latitud;
    }

    public void setLongitud(double longitud) {
        Longitud = longitud;
    }

    public void setDistancia(double distancia) {
        Distancia = distancia;
    }
}
