package com.mapbox.mapboxsdk.style.sources;

/** Stand-in for Mapbox's map SDK (renderer, not served here): a named source of map data. */
public abstract class Source {

    private final String id;

    protected Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
