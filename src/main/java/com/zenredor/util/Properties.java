package com.zenredor.util;

import android.graphics.Color;

/** The build's switches and brand values: white label, swipes, social logins, colours, images. */
public class Properties {

    private static final Properties instance = new Properties();

    public boolean IS_APP_WHITE_LABEL = true;
    public boolean SWIPES_ENABLED = true;
    public String APP_NAME = "Zenredor";

    public static Properties getInstance() {
        return instance;
    }

    /** The brand colour that buttons, icons and highlights are tinted with. */
    public int getGlobalColor() {
        return Color.parseColor("#2E3A87");
    }

    public String getBannerUrl() {
        return "";
    }

    public String getSponsorLogoUrl() {
        return "";
    }

    public boolean isFloorPlansEnabled() {
        return true;
    }

    public boolean getSocialLoginSkipEnabled() {
        return true;
    }

    public boolean getFacebookLoginEnabled() {
        return true;
    }

    public boolean getLinkedILoginEnabled() {
        return true;
    }
}
