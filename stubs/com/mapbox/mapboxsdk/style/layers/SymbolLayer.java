package com.mapbox.mapboxsdk.style.layers;

/** Stand-in for Mapbox's map SDK (renderer, not served here): a symbol layer; draws nothing. */
public class SymbolLayer extends Layer {

    public SymbolLayer(String id, String sourceId) {
        super(id, sourceId);
    }
}
