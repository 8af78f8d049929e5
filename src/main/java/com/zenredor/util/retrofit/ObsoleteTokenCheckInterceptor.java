package com.zenredor.util.retrofit;

import com.zenredor.App;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** A 401 answer means the saved token is obsolete: forget it, so it is not sent again. */
public class ObsoleteTokenCheckInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.code() == 401) {
            App.getInstance().getSharedPrefs().edit().remove("ACCESS_TOKEN").apply();
        }
        return response;
    }
}
