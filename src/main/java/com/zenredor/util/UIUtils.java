package com.zenredor.util;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenredor.util.retrofit.models.EventProgramItem;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.graphics.drawable.LayerDrawable;
import com.zenredor.util.retrofit.models.userfeed.UserfeedItem;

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
        if (drawable != null) {
            drawable.mutate().setColorFilter(Properties.getInstance().getGlobalColor(), PorterDuff.Mode.SRC_IN);
        }
    }

    // [chat]

    /** The brand colour when enabled, grey when disabled (send buttons). */
    public static ColorStateList getTextGlobalToGreyColorList() {
        return new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{Color.GRAY, Properties.getInstance().getGlobalColor()});
    }

    // [profiles] tints in the brand colour, sizes, a track's colour, a hint balloon

    public static int getScreenWidth(Activity activity) {
        updateScreenWidth(activity);
        return screenWidth;
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void setDrawableGlobalTint(TextView view) {
        setCompoundDrawablesGlobalTint(view);
    }

    public static void setCompoundDrawablesGlobalTint(TextView view) {
        for (Drawable drawable : view.getCompoundDrawables()) {
            setDrawableGlobalTint(drawable);
        }
    }

    public static void setBackgroundDrawableTint(View view, int color) {
        if (view.getBackground() != null) {
            view.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void setImageGlobalTint(ImageView view) {
        setImageTint(view, Properties.getInstance().getGlobalColor());
    }

    public static void setImageTint(ImageView view, int color) {
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** The colour of a session's track as the event sets it, else the global colour. */
    public static int getTrackColor(EventProgramItem session) {
        try {
            return Color.parseColor(session.getSessionTrackColor());
        } catch (RuntimeException e) {
            return Properties.getInstance().getGlobalColor();
        }
    }

    /** Shows a short hint next to the view. */
    public static void showBalloonPopup(String text, View anchor, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    // [program]

    /** Mixes the colour with white by the fraction (0..1). */
    public static int lighten(int color, double fraction) {
        return Color.rgb(lightenPart(Color.red(color), fraction), lightenPart(Color.green(color), fraction),
                lightenPart(Color.blue(color), fraction));
    }

    private static int lightenPart(int part, double fraction) {
        return (int) Math.min(255, part + (255 - part) * fraction);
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

    // [lists]

    public static void setDrawableTint(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /** Tints the second layer (index 1) with the brand colour. */
    public static void setDrawableLayer1GlobalTint(LayerDrawable drawable) {
        setDrawableTint(drawable.getDrawable(1), Properties.getInstance().getGlobalColor());
    }

    // [meetings] the schedule filter's check boxes

    public static void setCheckboxTint(android.widget.CheckBox checkBox, int color) {
        checkBox.setButtonTintList(ColorStateList.valueOf(color));
    }

    public static void setCheckboxGlobalTint(android.widget.CheckBox checkBox) {
        setCheckboxTint(checkBox, Properties.getInstance().getGlobalColor());
    }

    // [menu]

    // [swipe-more] a community's icon, the community page's tints, a hint balloon with a width

    /** The community's picture in a circle, or the placeholder when it has none. */
    public static void loadCommunityIcon(ImageView view, com.zenredor.util.retrofit.models.Container container, int placeholderRes) {
        if (container == null || container.getPictureUrl() == null || container.getPictureUrl().isEmpty()) {
            view.setImageResource(placeholderRes);
        } else {
            com.zenredor.App.loadImage(view, container.getPictureUrl(), com.zenredor.App.IMAGE_SIZE.MEDIUM, com.zenredor.App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);
        }
    }

    public static void loadCommunityIcon(ImageView view, com.zenredor.util.retrofit.models.Container container) {
        loadCommunityIcon(view, container, com.zenredor.R.drawable.shape_circle_white);
    }

    public static void setListGlobalTint(ScrollView scrollView) {
        setListTint(scrollView, Properties.getInstance().getGlobalColor());
    }

    /** The colour of a home feed card: its own "#rrggbb", else the global colour. */
    public static int getTrackColor(UserfeedItem item) {
        try {
            return Color.parseColor(item.getColor());
        } catch (Exception e) {
            return Properties.getInstance().getGlobalColor();
        }
    }

    /** White on the brand colour when checked (a joined community), the brand colour otherwise. */
    public static ColorStateList getCommunityProfileTextColorList() {
        return new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{Color.WHITE, Properties.getInstance().getGlobalColor()});
    }

    /** The hint balloon; the width is the share of the screen it may take. */
    public static void showBalloonPopup(String text, View anchor, Context context, float widthFraction) {
        showBalloonPopup(text, anchor, context);
    }
}
