package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Mapbox's map SDK (renderer, not served here): keeps the features it is given. */
public class GeoJsonSource extends Source {

    private FeatureCollection features;

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        this.features = features;
    }

    public void setGeoJson(FeatureCollection features) {
        this.features = features;
    }

    /** The features kept, those the filter (if any) accepts. */
    public List<Feature> querySourceFeatures(Expression filter) {
        List<Feature> out = new ArrayList<>();
        if (features != null && features.features() != null) {
            for (Feature feature : features.features()) {
                if (filter == null || Boolean.TRUE.equals(filter.evaluate(feature))) {
                    out.add(feature);
                }
            }
        }
        return out;
    }
}
