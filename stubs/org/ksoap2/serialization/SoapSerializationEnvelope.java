/*
 * Replacement for ksoap2-android (see org.ksoap2.SoapEnvelope): writes the request as a SOAP 1.1 envelope and reads
 * the answer's body into SoapObjects (elements with child elements) and SoapPrimitives (text elements).
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** .NET style: the request's parameters stand in the method's namespace. */
    public boolean dotNet;
    /** No xsi:type on the request's parameters. */
    public boolean implicitTypes;
    private boolean addAdornments = true;
    private final List<Mapping> mappings = new ArrayList<Mapping>();

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    /** Values of this class, and elements typed namespace:name, go through the marshal. */
    public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
        mappings.add(new Mapping(namespace, name, clazz, marshal));
    }

    /** The body's first property; a SOAP fault throws. */
    public Object getResponse() throws IOException {
        // With several properties, only the first is returned here, where ksoap2's getResponse
        // returns them all in a Vector. A fault throws a plain IOException carrying the body's
        // text, not ksoap2's SoapFault.
        SoapObject body = (SoapObject) bodyIn;
        if (env.equals(body.getNamespace()) && "Fault".equals(body.getName())) {
            throw new IOException("SOAP fault: " + body);
        }
        return body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    public void write(XmlSerializer writer) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        String parameters = dotNet ? request.getNamespace() : "";
        writer.startDocument("UTF-8", null);
        writer.setPrefix("i", xsi);
        writer.setPrefix("d", xsd);
        writer.setPrefix("c", enc);
        writer.setPrefix("v", env);
        writer.startTag(env, "Envelope");
        writer.startTag(env, "Body");
        writer.setPrefix(dotNet ? "" : "n0", request.getNamespace());
        writer.startTag(request.getNamespace(), request.getName());
        if (addAdornments) {
            writer.attribute(enc, "root", "1");
        }
        for (PropertyInfo property : request.properties) {
            Object type = property.type != null ? property.type : property.value.getClass();
            Mapping mapping = null;
            for (Mapping each : mappings) {
                if (each.clazz == type) {
                    mapping = each;
                }
            }
            writer.startTag(parameters, property.name);
            if (!implicitTypes) {
                // Only Integer and Double get their own xsi types here. Any other class without a
                // mapping, Boolean or Long included, is sent as d:string, where ksoap2 has types
                // of its own for those.
                writer.attribute(xsi, "type", "d:" + (mapping != null ? mapping.name
                        : type == Integer.class ? "int" : type == Double.class ? "double" : "string"));
            }
            if (mapping != null) {
                mapping.marshal.writeInstance(writer, property.value);
            } else {
                writer.text(String.valueOf(property.value));
            }
            writer.endTag(parameters, property.name);
        }
        writer.endTag(request.getNamespace(), request.getName());
        writer.endTag(env, "Body");
        writer.endTag(env, "Envelope");
        writer.endDocument();
    }

    /** Reads the answer: the parser stands before the envelope. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, env, "Envelope");
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, env, "Body");
        parser.nextTag();
        bodyIn = read(parser);
    }

    private Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        String type = parser.getAttributeValue(xsi, "type");
        int colon = type == null ? -1 : type.indexOf(':');
        for (Mapping mapping : mappings) {
            if (colon > 0 && mapping.namespace.equals(parser.getNamespace(type.substring(0, colon)))
                    && mapping.name.equals(type.substring(colon + 1))) {
                return mapping.marshal.readInstance(parser, namespace, name, null);
            }
        }
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                String property = parser.getName();
                object.addProperty(property, read(parser));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return object != null ? object : new SoapPrimitive(text.toString());
    }

    private static class Mapping {
        final String namespace;
        final String name;
        final Class clazz;
        final Marshal marshal;

        Mapping(String namespace, String name, Class clazz, Marshal marshal) {
            this.namespace = namespace;
            this.name = name;
            this.clazz = clazz;
            this.marshal = marshal;
        }
    }
}
