/*
 * Holds one string field, empty by default, read and replaced through a getter and setter.
 */
package com.evledor.user03.rce;

import android.app.Activity;

public class GlobalClass extends Activity{

    String NumeroTarjeta = "";

    public String getNumeroTarjeta() {
        return NumeroTarjeta;
    }

    public void setNumeroTarjeta(String numeroTarjeta) {
        NumeroTarjeta = numeroTarjeta;
    }
}
