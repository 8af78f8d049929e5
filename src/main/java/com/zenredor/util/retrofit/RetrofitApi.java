/*
 * A process-wide singleton that builds one OkHttp client and one Gson with custom deserializers,
 * then the Retrofit services that send API calls through them. Interceptors run in the order
 * added: the connectivity, 403 and token checks wrap the header-adding step. On the way back, the
 * last interceptor (logging in debug, unzipping in release) sees each response first. The
 * versioned endpoints are created at construction; the non-versioned ones are created on first
 * request and reuse the same client and Gson. The constructor calls App.getInstance(), so the
 * application object must exist before this class loads.
 */
package com.zenredor.util.retrofit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.UnzippingInterceptor;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.BaseThingCardModel;
import com.zenredor.util.retrofit.models.BaseThingModel;
import com.zenredor.util.retrofit.models.Connection;
import com.zenredor.util.retrofit.models.UserJobIndustry;
import com.zenredor.util.retrofit.models.UserLogged;
import com.zenredor.util.retrofit.postmodels.ConnectionStatusDeserializer;
import com.zenredor.util.retrofit.postmodels.JobIndustryDeserializer;

import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitApi {

    public static final String TAG = RetrofitApi.class.getName();
    public static final String API_BASEURL_NON_VERSIONED = "https://api-prod.service.example/";

    /**
     * Can be overridden with the "zenredor.api.baseurl" system property, and must end in "/" for
     * Retrofit. It has to stay above ourInstance, because static fields initialize in text order
     * and the constructor reads this one.
     */
    public static String API_BASEURL = System.getProperty("zenredor.api.baseurl", "https://api-prod.service.example/1/");

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static RetrofitApi ourInstance = new RetrofitApi();
    ApiEndpoints apiInterface;
    ApiEndpointsNonVersioned apiInterfaceNonVersioned;
    Retrofit retrofit;
    private final OkHttpClient client;
    private final Gson gson;

    public static RetrofitApi getInstance() {
        return ourInstance;
    }

    private RetrofitApi() {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient().newBuilder();
        okHttpClientBuilder.addInterceptor(new ConnectivityCheckInterceptor(App.getInstance()));
        okHttpClientBuilder.addInterceptor(new ForbiddenResponseInterceptor());
        okHttpClientBuilder.addInterceptor(new ObsoleteTokenCheckInterceptor());
        // addHeader appends rather than replaces, so any header the request already carries would
        // be sent twice unless checked first, as Authorization is below.
        okHttpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                String authenticationHeader = chain.request().headers().get("Authorization");
                boolean containsAuthenticationHeader = !TextUtils.isEmpty(authenticationHeader);

                Request.Builder builder = chain.request().newBuilder();
                UserLogged user = App.getInstance().getUser_2();
                // Requests whose URL ends in "/config" get no auth headers, but they still receive
                // the common headers further down.
                if (!chain.request().url().toString().endsWith("/config")) {
                    // A logged-in user's token takes priority, and in that case no Authorization
                    // header is added.
                    if (user != null && user.getAccessToken() != null) {
                        builder.addHeader("X-Authorization", user.getAccessToken());
                        Log.d(TAG, "X-Authorization: <redacted>");
                    } else {
                        // Used when there is no user or no token. A stored ACCESS_TOKEN, if
                        // present, goes in X-Authorization, and the app key from resources goes in
                        // Authorization.
                        String authorization = App.getInstance().getResources().getString(R.string.app_authorization);
                        if (App.getInstance().getSharedPrefs().contains("ACCESS_TOKEN")) {
                            builder.addHeader("X-Authorization", App.getInstance().getSharedPrefs().getString("ACCESS_TOKEN", authorization));
                            Log.d(TAG, "X-Authorization <redacted>");
                        }
                        Log.d(TAG, "Authorization: <redacted>");
                        // Leaves a caller-set Authorization as the only value sent.
                        if(!containsAuthenticationHeader)
                            builder.addHeader("Authorization", authorization);
                    }
                }
                Log.d(TAG, "accept-language: " + getLanguage());
                Log.d(TAG, "android;" + "+ getMacAddr(): " + "android;" + getMacAddr());

                // OkHttp decompresses responses itself only when it adds Accept-Encoding on its
                // own. Setting the header here leaves release responses compressed, and the
                // release-only interceptor is added further down.
                if(!App.getInstance().DEBUG){
                    builder.addHeader("Accept-Encoding", "gzip, deflate");
                }
                // Sent on every request, /config included; getLanguage gives a value such as
                // "en-US".
                builder.addHeader("accept-language", getLanguage());
                builder.addHeader("login-source", "android;" + getMacAddr());
                builder.addHeader("Content-Type", "application/json");
                builder.addHeader("X-Grip-Version", App.getInstance().getString(R.string.grip_app_name) + "/1.1.398/398");
                return chain.proceed(builder.build());
            }
        });

        // setLevel is called twice and the later call wins, so debug builds log full bodies.
        if (App.getInstance().DEBUG) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpClientBuilder.addInterceptor(logging);
        } else {
            okHttpClientBuilder.addInterceptor(new UnzippingInterceptor());
        }
        okHttpClientBuilder.connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS);

        client = okHttpClientBuilder.build();

        // register the custom deserializers for the polymorphic response models
        gson = new GsonBuilder()
                .setLenient()
                .registerTypeAdapter(Connection.class, new ConnectionStatusDeserializer())
                .registerTypeAdapter(UserJobIndustry.class, new JobIndustryDeserializer())
                .registerTypeAdapter(BaseModel.class, new ApiDeserializer<BaseModel>())
                .registerTypeAdapter(BaseArrayModel.class, new ApiDeserializer<BaseArrayModel>())
                .registerTypeAdapter(BaseThingCardModel.class, new MatchDeserializer())
                .registerTypeAdapter(BaseThingModel.class, new ThingDeserializer())
                .create();

        // The converter uses the Gson built above for every response body. registerTypeAdapter
        // binds each deserializer to that exact class, so subclasses of the registered models are
        // parsed by plain reflection.
        retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(API_BASEURL)
                .client(client)
                .build();

        apiInterface = retrofit.create(ApiEndpoints.class);
    }

    public ApiEndpoints getApiInterface() {
        return apiInterface;
    }

    public ApiEndpointsNonVersioned getNonVersionedApiInterface() {
        // Built once, with the same client and Gson, so these requests get the same headers,
        // checks and deserializers.
        if(apiInterfaceNonVersioned == null){
            apiInterfaceNonVersioned = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .baseUrl(API_BASEURL_NON_VERSIONED)
                    .client(client)
                    .build()
                    .create(ApiEndpointsNonVersioned.class);
        }
        return apiInterfaceNonVersioned;
    }

    public void setApiInterface(ApiEndpoints apiInterface) {
        this.apiInterface = apiInterface;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * Replaces only the stored Retrofit. apiInterface keeps the service built from the old one
     * until setApiInterface is also called.
     */
    public void setRetrofit(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public boolean checkIfInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Joins the locale's language and country with a hyphen: "en" and "US" give "en-US", and an
     * empty country gives "en-".
     */
    public static String getLanguage() {
        return App.getInstance().getResources().getConfiguration().locale.getLanguage() + "-" + App.getInstance().getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Finds an interface named wlan0, in any case, and prints its hardware address as lowercase
     * hex bytes joined by colons, with no zero padding: bytes 0x0A and 0x1B give "a:1b". A wlan0
     * with no address returns "". No wlan0, or any exception, returns the fixed fallback below.
     */
    public static String getMacAddr() {
        try {
            final List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;

                final byte[] mac = intf.getHardwareAddress();
                if (mac == null) return "";

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac)
                    buf.append(Integer.toHexString(aMac & 0xFF) + ":");
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ignored) {
        }
        return "02:00:00:00:00:00";
    }
}
