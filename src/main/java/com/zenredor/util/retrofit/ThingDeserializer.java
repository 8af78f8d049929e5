/*
 * Gson hook that unwraps a single card answer into BaseThingModel. It deserializes "data" as a
 * User through the context, so the User adapters registered with Gson are used.
 */
package com.zenredor.util.retrofit;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.zenredor.util.retrofit.models.BaseThingModel;
import com.zenredor.util.retrofit.models.User;

import java.lang.reflect.Type;

/** Reads one card, {"data": user}, with the app's own deserializers for the user. */
public class ThingDeserializer implements JsonDeserializer<BaseThingModel> {

    @Override
    public BaseThingModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        BaseThingModel model = new BaseThingModel();
        // With no "data" key the context receives null and returns null, so model.data stays null.
        model.data = context.deserialize(json.getAsJsonObject().get("data"), User.class);
        return model;
    }
}
