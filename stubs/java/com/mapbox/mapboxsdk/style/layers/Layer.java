// Stand-in for the Mapbox Maps SDK (a native map renderer that can't run on the JVM): Layer, keeping
// its properties by name.
package com.mapbox.mapboxsdk.style.layers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Layer {
    private final String id;
    private final String sourceId;
    private final Map<String, PropertyValue<?>> properties = new LinkedHashMap<>();

    protected Layer(String id, String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
    }

    public String getId() {
        return id;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> value : values) properties.put(value.name, value);
    }

    /** Stand-in accessor: the property last set under this name, or null. */
    public PropertyValue<?> getProperty(String name) {
        return properties.get(name);
    }
}
