/*
 * Replacement for ksoap2-android (see org.ksoap2.SoapEnvelope): a request, or an element of the answer that has
 * child elements, with its properties in order.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(PropertyInfo property) {
        properties.add(property);
        return this;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo property = new PropertyInfo();
        property.setName(name);
        property.setValue(value);
        return addProperty(property);
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    /** The name, then every property by name, nested ones too: {@code name{a=1; b={c=2; }; }}. */
    @Override
    public String toString() {
        return name + propertiesToString();
    }

    private String propertiesToString() {
        StringBuilder text = new StringBuilder("{");
        for (PropertyInfo property : properties) {
            Object value = property.value instanceof SoapObject
                    ? ((SoapObject) property.value).propertiesToString() : property.value;
            text.append(property.name).append('=').append(value).append("; ");
        }
        return text.append('}').toString();
    }
}
