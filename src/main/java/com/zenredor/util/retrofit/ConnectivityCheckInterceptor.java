package com.zenredor.util.retrofit;

import android.content.Context;

import com.zenredor.App;
import com.zenredor.util.NetworkUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** Fails a call at once with NoInternetException when the device is offline. */
public class ConnectivityCheckInterceptor implements Interceptor {

    /** The client outlives a Context, so the check asks the running App each time. */
    public ConnectivityCheckInterceptor(Context context) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!NetworkUtils.isOnline(App.getInstance())) {
            throw new NoInternetException();
        }
        return chain.proceed(chain.request());
    }
}
