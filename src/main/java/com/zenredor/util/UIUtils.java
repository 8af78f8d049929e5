package com.zenredor.util;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.content.res.ColorStateList;
import android.graphics.Color;

public class UIUtils {

    private static int screenWidth;

    /** Remembers the activity's window width for the screens that size views by it. */
    public static void updateScreenWidth(Activity activity) {
        if (activity != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
        }
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    // [onboarding] the global colour on backgrounds and drawables

    /** Tints the view's background with the global colour; setBackgroundTintList(null) undoes it. */
    public static void setBackgroundDrawableGlobalTint(View view) {
        view.setBackgroundTintList(ColorStateList.valueOf(Properties.getInstance().getGlobalColor()));
    }

    public static void setDrawableGlobalTint(Drawable drawable) {
        drawable.setTint(Properties.getInstance().getGlobalColor());
    }

    // [chat]

    /** The brand colour when enabled, grey when disabled (send buttons). */
    public static ColorStateList getTextGlobalToGreyColorList() {
        return new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{Color.GRAY, Properties.getInstance().getGlobalColor()});
    }
}
