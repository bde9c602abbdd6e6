/*
 * Replacement for ksoap2-android (see org.ksoap2.SoapEnvelope): one named value of a SoapObject.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    String name;
    Object value;
    /** The value's class, which names its XML schema type in the request. */
    Object type;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
