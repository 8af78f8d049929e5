package com.mapbox.mapboxsdk.style.layers;

/** Stand-in for Mapbox's map SDK (renderer, not served here): a fill layer; draws nothing. */
public class FillLayer extends Layer {

    public FillLayer(String id, String sourceId) {
        super(id, sourceId);
    }
}
