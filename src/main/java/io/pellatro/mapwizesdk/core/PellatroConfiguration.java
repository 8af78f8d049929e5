package io.pellatro.mapwizesdk.core;

import io.pellatro.mapwizesdk.map.PellatroConstants;

/**
 * Where the indoor-map SDK gets its content: the API server, the API key and the map style. The
 * server and key are the settings pellatro.api.serverurl and pellatro.api.key (system properties).
 */
public class PellatroConfiguration {

    private static PellatroConfiguration instance;

    private final String serverUrl;
    private final String apiKey;
    private final String styleUrl;

    public PellatroConfiguration(String serverUrl, String apiKey, String styleUrl) {
        this.serverUrl = serverUrl;
        this.apiKey = apiKey;
        this.styleUrl = styleUrl;
    }

    public static synchronized PellatroConfiguration getInstance() {
        if (instance == null) {
            instance = new PellatroConfiguration(System.getProperty("pellatro.api.serverurl", "https://api.indoormaps.example"),
                    System.getProperty("pellatro.api.key", ""),
                    "https://" + PellatroConstants.PELLATRO_STYLE_BASE_URL + "/styles/default/style.json");
        }
        return instance;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getStyleUrl() {
        return styleUrl;
    }
}
