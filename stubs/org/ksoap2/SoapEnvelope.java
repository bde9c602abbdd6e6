/*
 * Replacement for ksoap2-android, which no registry here serves: our own small SOAP 1.1 client, with only the
 * members that the app calls. This class holds the envelope's version, namespaces and bodies.
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    public final String env = "http://schemas.xmlsoap.org/soap/envelope/";
    public final String enc = "http://schemas.xmlsoap.org/soap/encoding/";
    public final String xsi = "http://www.w3.org/2001/XMLSchema-instance";
    public final String xsd = "http://www.w3.org/2001/XMLSchema";

    public final int version;
    /** The answer's body element, as read by the transport. */
    public Object bodyIn;
    /** The request that goes in the body. */
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
