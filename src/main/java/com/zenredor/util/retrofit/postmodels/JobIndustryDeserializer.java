/*
 * Builds a UserJobIndustry from either JSON shape the platform uses, filling absent parts with 0
 * or null.
 */
package com.zenredor.util.retrofit.postmodels;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zenredor.util.retrofit.models.UserJobIndustry;

import java.lang.reflect.Type;

/** Reads an industry given as its name alone or as {"id", "name"}. */
public class JobIndustryDeserializer implements JsonDeserializer<UserJobIndustry> {

    @Override
    public UserJobIndustry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            // A bare value becomes the name with id 0, so "Finance" gives (0, "Finance").
            return new UserJobIndustry(0, json.getAsString());
        }
        JsonObject object = json.getAsJsonObject();
        // Each key is optional: {"id": 3} gives (3, null) and {} gives (0, null).
        return new UserJobIndustry(object.has("id") ? object.get("id").getAsInt() : 0,
                object.has("name") ? object.get("name").getAsString() : null);
    }
}
