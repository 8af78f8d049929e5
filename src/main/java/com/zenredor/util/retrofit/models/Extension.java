package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A tile of a community: its type (web, native, setting), its layout (webview, list, badge_scan,
 * or a list layout), the url it opens, its name and icon.
 */
public class Extension implements Serializable {

    @SerializedName("type")
    private String type;
    @SerializedName("layout")
    private String layout;
    @SerializedName("url")
    private String url;
    @SerializedName("name")
    private String name;
    @SerializedName("icon")
    private String icon;
    @SerializedName("icon_url")
    private String iconUrl;

    public String getType() {
        return type;
    }

    public String getLayout() {
        return layout;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
