// Stand-in for the Mapbox Maps SDK (a native map renderer that can't run on the JVM): Source.
package com.mapbox.mapboxsdk.style.sources;

public abstract class Source {
    private final String id;

    protected Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
