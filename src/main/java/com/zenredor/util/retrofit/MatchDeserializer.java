/*
 * Gson hook that turns a card list answer into a BaseThingCardModel. It hands the "data" array
 * back to Gson as List<User>, so any adapter registered for User applies to each element.
 */
package com.zenredor.util.retrofit;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zenredor.util.retrofit.models.BaseThingCardModel;
import com.zenredor.util.retrofit.models.User;

import java.lang.reflect.Type;
import java.util.List;

/** Reads swipe cards, {"data": [user, ...]}, with the app's own deserializers for each user. */
public class MatchDeserializer implements JsonDeserializer<BaseThingCardModel> {

    @Override
    public BaseThingCardModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        BaseThingCardModel model = new BaseThingCardModel();
        JsonElement data = json.getAsJsonObject().get("data");
        // A missing, null or non-array "data" leaves the list empty instead of failing; a root
        // that is not an object still throws from getAsJsonObject.
        if (data != null && data.isJsonArray()) {
            List<User> users = context.deserialize(data, new TypeToken<List<User>>() {}.getType());
            model.data.addAll(users);
        }
        return model;
    }
}
