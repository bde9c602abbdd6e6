/*
 * Replacement for ksoap2-android (see org.ksoap2.SoapEnvelope): an element of the answer that holds only text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
