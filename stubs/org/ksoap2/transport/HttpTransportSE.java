/*
 * Replacement for ksoap2-android (see org.ksoap2.SoapEnvelope): posts the envelope to the service over HTTP and
 * reads its answer into the envelope's bodyIn.
 */
package org.ksoap2.transport;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {

    private final String url;
    /**
     * Ignored in this stub; in ksoap2, true makes call keep the request and answer text in
     * requestDump and responseDump.
     */
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope)
            throws IOException, XmlPullParserException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", soapAction);
        try (OutputStream out = connection.getOutputStream()) {
            XmlSerializer writer = Xml.newSerializer();
            writer.setOutput(out, "UTF-8");
            envelope.write(writer);
            writer.flush();
        }
        // a SOAP fault comes with status 500, its envelope in the error stream
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (in == null) {
            throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
        }
        try (InputStream answer = in) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(answer, null);
            envelope.parse(parser);
        }
    }
}
