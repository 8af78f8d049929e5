package io.pellatro.mapwizesdk.api;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns an OkHttp answer into an ApiCallback result on the main thread: a 2xx body goes through
 * the parser; any other status becomes a PellatroApiError with that status and the server's
 * errorMessage (or the body text); a network or parse error is passed on as it is.
 */
class ParsingCallback<T> implements Callback {

    interface BodyParser<T> {
        T parse(String body) throws JSONException;
    }

    private final ApiCallback<T> callback;
    private final BodyParser<T> parser;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    ParsingCallback(ApiCallback<T> callback, BodyParser<T> parser) {
        this.callback = callback;
        this.parser = parser;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        mainHandler.post(() -> callback.onFailure(e));
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        try {
            String body = response.body() != null ? response.body().string() : "";
            if (!response.isSuccessful()) {
                String message = body;
                try {
                    message = Parser.parsePellatroApiError(new JSONObject(body)).getMessage();
                } catch (JSONException ignored) {
                    // not the API's error object: keep the body text
                }
                PellatroApiError error = new PellatroApiError(response.code(), message);
                mainHandler.post(() -> callback.onFailure(error));
                return;
            }
            T value = parser.parse(body);
            mainHandler.post(() -> callback.onSuccess(value));
        } catch (IOException | JSONException | RuntimeException e) {
            mainHandler.post(() -> callback.onFailure(e));
        }
    }
}
