/*
 * Turns a status word, bare or wrapped in an object, into a Connection. It falls back to NONE when
 * there is no usable word.
 */
package com.zenredor.util.retrofit.postmodels;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.zenredor.util.retrofit.models.Connection;

import java.lang.reflect.Type;
import java.util.Locale;

/** Reads a connection status word ("interested", "skipped", "connected"), or {"status": word}. */
public class ConnectionStatusDeserializer implements JsonDeserializer<Connection> {

    @Override
    public Connection deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonObject()) {
            // Unwraps {"status": ...}. An object without that key gives null here, which the next
            // check handles.
            json = json.getAsJsonObject().get("status");
        }
        if (json == null || json.isJsonNull()) {
            return new Connection(Connection.STATUS.NONE);
        }
        try {
            // Locale.US makes the upper-casing independent of the device language, so "interested"
            // always becomes INTERESTED. A word with no matching constant throws and ends in NONE.
            return new Connection(Connection.STATUS.valueOf(json.getAsString().toUpperCase(Locale.US)));
        } catch (IllegalArgumentException unknown) {
            return new Connection(Connection.STATUS.NONE);
        }
    }
}
