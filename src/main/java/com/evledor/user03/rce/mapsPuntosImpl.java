/*
 * Subclass of mapsPuntos that adds no members of its own.
 */
package com.evledor.user03.rce;

public class mapsPuntosImpl extends mapsPuntos{
}
