package com.zenredor.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.widget.TextView;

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

    // [lists]

    public static void setDrawableTint(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /** The colour moved towards white by the fraction (0 keeps it, 1 gives white). */
    public static int lighten(int color, double fraction) {
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) + (255 - Color.red(color)) * fraction),
                (int) (Color.green(color) + (255 - Color.green(color)) * fraction),
                (int) (Color.blue(color) + (255 - Color.blue(color)) * fraction));
    }

    /** Tints the second layer (index 1) with the brand colour. */
    public static void setDrawableLayer1GlobalTint(LayerDrawable drawable) {
        setDrawableTint(drawable.getDrawable(1), Properties.getInstance().getGlobalColor());
    }

    public static void setCompoundDrawablesGlobalTint(TextView view) {
        for (Drawable drawable : view.getCompoundDrawables()) {
            setDrawableTint(drawable, Properties.getInstance().getGlobalColor());
        }
    }
}
