/*
 * Sends telemetry events to the server as JSON text in one asynchronous POST and reports the
 * outcome through an ApiCallback. The request goes to v1/telemetry on the configured server's
 * scheme, host and port, with the API key as a query parameter. The call is queued through the
 * Firebase Performance OkHttp wrapper, so the callback runs on an OkHttp thread rather than the
 * caller's. serializeEvents builds a JSON array body from a list of events.
 */
package io.pellatro.mapwizesdk.telemetry;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import io.pellatro.mapwizesdk.api.ApiCallback;
import io.pellatro.mapwizesdk.api.PellatroApiError;
import io.pellatro.mapwizesdk.api.PellatroApiFactory;
import io.pellatro.mapwizesdk.core.PellatroConfiguration;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

/* package */ class TelemetryApi {



    /* package */ static void sendTelemetry(PellatroConfiguration configuration,
                                            @NonNull String jsonBody,
                                            Boolean logOutput,
                                            @NonNull final ApiCallback<Boolean> callback) {
        final MediaType JSON
                = MediaType.parse("application/json; charset=utf-8");

        // Only the scheme, host and port of the server URL are kept, so any path it has is
        // dropped; a malformed URL makes HttpUrl.get throw before any request is made.
        HttpUrl baseHttpUrl = HttpUrl.get(configuration.getServerUrl());
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(baseHttpUrl.scheme())
                .host(baseHttpUrl.host())
                .port(baseHttpUrl.port())
                .addPathSegments("v1/telemetry")
                .addQueryParameter("api_key", configuration.getApiKey());

        // logOutput is a Boolean object, so a null value throws NullPointerException on unboxing
        // here.
        if (logOutput) {
            urlBuilder.addQueryParameter("test", "true");
        }

        RequestBody body = RequestBody.create(JSON, jsonBody);
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .post(body)
                .build();

        Call call = PellatroApiFactory.getOkHttpclient(configuration).newCall(request);
        FirebasePerfOkHttpClient.enqueue(call, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TelemetryApi", "can't post eventList :" + e.getMessage());
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() || response.code() == 404) {
                    // The body is not read: closing it hands the connection back to the client's pool.
                    response.close();
                    callback.onSuccess(response.code() != 404);
                    // A 404 is not reported as a failure; success is then false.
                } else {
                    // Reading the whole body with string() also closes it before the error is
                    // passed to the callback.
                    PellatroApiError pellatroApiError = new PellatroApiError(response.code(), response.body().string());
                    callback.onFailure(pellatroApiError);
                }
            }
        });

    }

    /* package */ static String serializeEvents(List<TelemetryEvent> eventList) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (TelemetryEvent event : eventList) {
            // Each event's toJson result becomes one array element, in list order; an empty list
            // yields the text [].
            jsonArray.put(event.toJson());
        }
        return jsonArray.toString();
    }
}
