package com.zenredor.util.retrofit;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Reads the platform's {"data": ...} envelope when a call names it without a type argument
 * (Call&lt;BaseModel&gt;); the data then stays as plain JSON values.
 */
@SuppressWarnings("unchecked")
public class ApiDeserializer<T> implements JsonDeserializer<T> {

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (!(typeOfT instanceof ParameterizedType) || !json.isJsonObject()) {
            return new Gson().fromJson(json, typeOfT);
        }
        // [chat] A typed envelope: its data goes through the app's own deserializers (Connection...)
        JsonObject envelope = json.getAsJsonObject().deepCopy();
        JsonElement data = envelope.remove("data");
        T model = new Gson().fromJson(envelope, typeOfT);
        Type dataType = ((ParameterizedType) typeOfT).getActualTypeArguments()[0];
        if (model instanceof BaseArrayModel) {
            ((BaseArrayModel<Object>) model).data = context.deserialize(data, TypeToken.getParameterized(List.class, dataType).getType());
        } else if (model instanceof BaseModel) {
            ((BaseModel<Object>) model).data = context.deserialize(data, dataType);
        }
        return model;
    }
}
