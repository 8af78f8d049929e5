package com.mapbox.mapboxsdk.style.layers;

/** Stand-in for Mapbox's map SDK (renderer, not served here): a style layer showing one source. */
public abstract class Layer {

    private final String id;
    private final String sourceId;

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
}
