package com.zenredor.util;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.zenredor.util.retrofit.models.EventProgramItem;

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

    // [program]

    /** The session's track colour ("#rrggbb"), else the brand colour. */
    public static int getTrackColor(EventProgramItem item) {
        try {
            return Color.parseColor(item.getSessionTrackColor());
        } catch (RuntimeException e) {
            return Properties.getInstance().getGlobalColor();
        }
    }

    /** Mixes the colour with white by the fraction (0..1). */
    public static int lighten(int color, double fraction) {
        return Color.rgb(lightenPart(Color.red(color), fraction), lightenPart(Color.green(color), fraction),
                lightenPart(Color.blue(color), fraction));
    }

    private static int lightenPart(int part, double fraction) {
        return (int) Math.min(255, part + (255 - part) * fraction);
    }

    public static void setBackgroundDrawableTint(View view, int color) {
        if (view.getBackground() != null) {
            view.setBackground(tinted(view.getBackground(), color));
        }
    }

    public static void setImageTint(ImageView view, int color) {
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void removeImageTint(ImageView view) {
        view.clearColorFilter();
    }

    public static void setProgressBackgroundGlobalTintAPI21(ProgressBar progressBar, int color) {
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    /** Tints the edge glow of the scrolling list. */
    public static void setListTint(ScrollView scrollView, int color) {
        scrollView.setEdgeEffectColor(color);
    }

    private static Drawable tinted(Drawable drawable, int color) {
        Drawable copy = drawable.mutate();
        copy.setTint(color);
        return copy;
    }
}
