package com.mapbox.mapboxsdk.style.layers;

/** Stand-in for Mapbox's map SDK (renderer, not served here): a line layer; draws nothing. */
public class LineLayer extends Layer {

    public LineLayer(String id, String sourceId) {
        super(id, sourceId);
    }
}
