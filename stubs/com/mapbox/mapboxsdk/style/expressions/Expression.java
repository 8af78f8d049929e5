package com.mapbox.mapboxsdk.style.expressions;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mapbox.geojson.Feature;

import java.util.function.Function;

/** Stand-in for Mapbox's map SDK (renderer, not served here): a style expression, evaluated on one feature. */
public class Expression {

    private final Function<Feature, Object> value;

    private Expression(Function<Feature, Object> value) {
        this.value = value;
    }

    /**
     * This stub evaluates the expression in Java on one feature. The Mapbox SDK's Expression has
     * no such method and leaves evaluation to its native renderer.
     */
    public Object evaluate(Feature feature) {
        return value.apply(feature);
    }

    public static Expression get(String key) {
        return new Expression(feature -> {
            JsonElement property = feature.getProperty(key);
            if (property == null || !property.isJsonPrimitive()) {
                return null;
            }
            JsonPrimitive p = property.getAsJsonPrimitive();
            return p.isBoolean() ? (Object) p.getAsBoolean() : p.isNumber() ? (Object) p.getAsDouble() : p.getAsString();
        });
    }

    public static Expression toBool(Expression input) {
        return new Expression(feature -> {
            Object v = input.evaluate(feature);
            return v instanceof Boolean ? (Boolean) v : v instanceof Double ? (Double) v != 0
                    : v instanceof String && !((String) v).isEmpty();
        });
    }

    public static Expression eq(Expression input, boolean expected) {
        return new Expression(feature -> Boolean.valueOf(expected).equals(input.evaluate(feature)));
    }
}
