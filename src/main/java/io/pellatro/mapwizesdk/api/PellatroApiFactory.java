/*
 * Caches one PellatroApi per configuration in a static map and lazily creates one OkHttp client.
 * Both getters are synchronized on the class, so concurrent first calls build only one instance of
 * each.
 */
package io.pellatro.mapwizesdk.api;

import io.pellatro.mapwizesdk.core.PellatroConfiguration;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/** Gives the PellatroApi and the OkHttp client of a configuration, one of each per configuration. */
public class PellatroApiFactory {

    /**
     * Looked up through PellatroConfiguration's equals and hashCode; nothing in this class ever
     * removes an entry.
     */
    private static final Map<PellatroConfiguration, PellatroApi> apis = new HashMap<>();
    private static OkHttpClient okHttpClient;

    public static synchronized PellatroApi getApi(PellatroConfiguration configuration) {
        PellatroApi api = apis.get(configuration);
        if (api == null) {
            api = new PellatroHttpApi(configuration);
            apis.put(configuration, api);
        }
        return api;
    }

    /**
     * The configuration argument is not read here: one client is created on the first call and
     * returned to every caller.
     */
    public static synchronized OkHttpClient getOkHttpclient(PellatroConfiguration configuration) {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }
}
