package com.zenredor.util.retrofit;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads the platform's {"data": ...} envelope when a call names it without a type argument
 * (Call&lt;BaseModel&gt;); the data then stays as plain JSON values.
 */
public class ApiDeserializer<T> implements JsonDeserializer<T> {

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return new Gson().fromJson(json, typeOfT);
    }
}
