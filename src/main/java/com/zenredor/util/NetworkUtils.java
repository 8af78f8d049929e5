package com.zenredor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /** True when the device has a connected network. */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // [profiles]

    /** "example.com" becomes "http://example.com"; a URL with a scheme stays as it is. */
    public static String addProtocolToUrlIfNeeded(String url) {
        if (url != null && !url.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) {
            return "http://" + url;
        }
        return url;
    }
}
