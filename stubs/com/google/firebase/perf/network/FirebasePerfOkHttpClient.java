package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

/** Stand-in for Firebase Performance's OkHttp wrapper: it measures nothing and passes the call on to OkHttp. */
public class FirebasePerfOkHttpClient {

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
