/*
 * Collects optional query parameters through a fluent Builder and later writes them onto an OkHttp
 * URL builder. Every Builder setter funnels into one private put, which drops null and
 * empty-string values and stores the rest as text, so a filter holds only the keys that were
 * given. build hands the filter its own copy of the map, so later Builder calls leave an already
 * built filter unchanged. applyTo then adds each stored pair in the order the keys were first set.
 */
package io.pellatro.mapwizesdk.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

/** The query of a list call: each value set becomes a query parameter of the same name. */
public class ApiFilter {

    /**
     * Insertion-ordered map from parameter name to its string form, filled only by Builder.build.
     */
    private final Map<String, String> values;

    private ApiFilter(Map<String, String> values) {
        this.values = values;
    }

    /**
     * Appends each pair as an encoded query parameter; it does not replace, so a key already on
     * the URL builder ends up there twice.
     */
    public void applyTo(HttpUrl.Builder urlBuilder) {
        for (Map.Entry<String, String> e : values.entrySet()) {
            urlBuilder.addQueryParameter(e.getKey(), e.getValue());
        }
    }

    public static class Builder {
        private final Map<String, String> values = new LinkedHashMap<>();

        /**
         * A key set twice keeps its last value but its first position. Numbers and booleans go
         * through String.valueOf, so floor(2) is sent as "2.0" and isVisible(false) as "false".
         */
        private Builder put(String key, Object value) {
            if (value != null && !"".equals(value)) {
                values.put(key, String.valueOf(value));
            }
            return this;
        }

        public Builder alias(String alias) {
            return put("alias", alias);
        }

        public Builder venueId(String venueId) {
            return put("venueId", venueId);
        }

        public Builder name(String name) {
            return put("name", name);
        }

        public Builder organizationId(String organizationId) {
            return put("organizationId", organizationId);
        }

        public Builder floor(double floor) {
            return put("floor", floor);
        }

        public Builder isVisible(boolean isVisible) {
            return put("isVisible", isVisible);
        }

        /**
         * Joins the ids with commas, so ["a", "b"] gives "a,b"; a null or empty list passes null
         * to put, which leaves the key out.
         */
        public Builder venueIds(List<String> venueIds) {
            return put("venueIds", venueIds == null || venueIds.isEmpty() ? null : String.join(",", new ArrayList<>(venueIds)));
        }

        public Builder universeId(String universeId) {
            return put("universeId", universeId);
        }

        /**
         * The four bound setters take primitives, so once called they are always sent, even 0.0.
         */
        public Builder latitudeMin(double value) {
            return put("latitudeMin", value);
        }

        public Builder latitudeMax(double value) {
            return put("latitudeMax", value);
        }

        public Builder longitudeMin(double value) {
            return put("longitudeMin", value);
        }

        public Builder longitudeMax(double value) {
            return put("longitudeMax", value);
        }

        /**
         * The copy keeps this Builder reusable without affecting filters already built.
         */
        public ApiFilter build() {
            return new ApiFilter(new LinkedHashMap<>(values));
        }
    }
}
