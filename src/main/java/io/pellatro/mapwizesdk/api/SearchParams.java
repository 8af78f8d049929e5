/*
 * Collects search criteria through a Builder and turns them into a JSON request body in toJson.
 * The built SearchParams keeps the Builder object itself rather than copying its fields, so setter
 * calls made on that Builder after build() still change what toJson writes. Criteria that are
 * unset are dropped from the body so the server sees only what was given.
 */
package io.pellatro.mapwizesdk.api;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** What a search asks for: a text, in which venues, universe, organization and object classes. */
public class SearchParams {

    private final Builder b;

    private SearchParams(Builder builder) {
        this.b = builder;
    }

    /** The search request body; unset values are left out. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // The query is written as given; an empty query string is kept, unlike the id criteria
            // below.
            json.putOpt("query", b.query);
            // An empty string counts as unset: it becomes null, which putOpt skips, so an empty
            // venueId never reaches the body.
            json.putOpt("venueId", empty(b.venueId) ? null : b.venueId);
            // A null or empty list leaves the key out; otherwise the ids are written as a JSON
            // array, for example ["a","b"].
            json.putOpt("venueIds", b.venueIds == null || b.venueIds.isEmpty() ? null : new JSONArray(b.venueIds));
            json.putOpt("organizationId", empty(b.organizationId) ? null : b.organizationId);
            json.putOpt("universeId", empty(b.universeId) ? null : b.universeId);
            // Unlike the other criteria, an empty objectClass array is still written, as an empty
            // JSON array; only null leaves the key out.
            if (b.objectClass != null) {
                JSONArray classes = new JSONArray();
                for (String c : b.objectClass) {
                    classes.put(c);
                }
                json.put("objectClass", classes);
            }
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked so toJson need not declare it.
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    public static class Builder {
        private String venueId, organizationId, query, universeId;
        private List<String> venueIds;
        private String[] objectClass;

        public Builder setVenueId(String venueId) {
            this.venueId = venueId;
            return this;
        }

        public Builder setVenueIds(List<String> venueIds) {
            this.venueIds = venueIds;
            return this;
        }

        public Builder setOrganizationId(String organizationId) {
            this.organizationId = organizationId;
            return this;
        }

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder setUniverseId(String universeId) {
            this.universeId = universeId;
            return this;
        }

        public Builder setObjectClass(String[] objectClass) {
            this.objectClass = objectClass;
            return this;
        }

        public SearchParams build() {
            return new SearchParams(this);
        }
    }
}
