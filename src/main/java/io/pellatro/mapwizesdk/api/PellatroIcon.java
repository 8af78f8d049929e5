package io.pellatro.mapwizesdk.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/** A map icon under its key, its image in base64. */
public class PellatroIcon {

    private final String iconKey;
    private final String iconBase64;

    public PellatroIcon(String iconKey, String iconBase64) {
        this.iconKey = iconKey;
        this.iconBase64 = iconBase64;
    }

    public String getIconKey() {
        return iconKey;
    }

    /** The decoded image; null when there is none or it can't be decoded. */
    public Bitmap getBitmap() {
        if (iconBase64 == null || iconBase64.isEmpty()) {
            return null;
        }
        String data = iconBase64.substring(iconBase64.indexOf(',') + 1);
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
