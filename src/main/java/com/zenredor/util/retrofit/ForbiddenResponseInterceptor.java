/*
 * Logs the signed-in user out through the main activity on any 403, while the response still
 * reaches the caller unchanged.
 */
package com.zenredor.util.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** A 403 to a logged-in user means the platform no longer accepts the session: log out. */
public class ForbiddenResponseInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.code() == 403 && App.getInstance().hasUser()) {
            // Interceptors run on OkHttp's threads, so the logout is posted to the main looper; by
            // then the activity may be gone, hence the null check.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (MainFragmentActivity.getInstance() != null) {
                    MainFragmentActivity.getInstance().oLogout();
                }
            });
        }
        return response;
    }
}
