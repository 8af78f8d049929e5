/*
 * Draws a small badge bitmap for a transport type: a rounded rectangle in the main colour that
 * holds an icon chosen by type and, when isPossible is true, an up or down arrow followed by a
 * rounded number. The views are built off-screen and never attached to a window. They are measured
 * with free width and a fixed height of 60, laid out, then drawn onto a new ARGB_8888 bitmap of
 * exactly the measured size.
 */
package io.pellatro.mapwizesdk.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import io.pellatro.mapwizesdk.R;

class TransportIconRenderer {

    @NonNull
    static Bitmap createTransportIcon(Context context, boolean isPossible, @Nullable Double weight, boolean forward, @NonNull String type) {
        // All sizes here are raw pixel values, not scaled by screen density; the badge height
        // stays at 60 whatever the content.
        int badgeHeight = 60;
        int radius = 8;

        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);

        GradientDrawable backgroundShape = new GradientDrawable();
        backgroundShape.setCornerRadius(radius);
        backgroundShape.setColor(ContextCompat.getColor(context, R.color.pellatro_main_color));
        // The setBackground call on the next line replaces the plain colour set here, so the
        // rounded GradientDrawable is what gets drawn.
        layout.setBackgroundColor(ContextCompat.getColor(context, R.color.pellatro_main_color));
        layout.setBackground(backgroundShape);

        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(4, 4, 4, 4);

        ImageView iconView = new ImageView(context);
        // A type matching no case leaves the ImageView empty, but it still takes its 45 by 50
        // slot; a null type would throw NullPointerException at the switch.
        switch (type) {
            case "ESCALATOR":
                iconView.setImageResource(R.drawable.pellatro_escalator);
                break;
            case "ELEVATOR":
                iconView.setImageResource(R.drawable.pellatro_elevator);
                break;
            case "STAIRS":
                iconView.setImageResource(R.drawable.pellatro_stairs);
                break;
            case "RAMP":
                iconView.setImageResource(R.drawable.pellatro_ramp);
                break;
        }
        iconView.setLayoutParams(new LinearLayout.LayoutParams(45, 50));
        layout.addView(iconView);

        if (isPossible) {
            ImageView directionImageView = new ImageView(context);
            if (forward) {
                directionImageView.setImageResource(R.drawable.pellatro_arrow_up);
            } else {
                directionImageView.setImageResource(R.drawable.pellatro_arrow_down);
            }

            directionImageView.setLayoutParams(new LinearLayout.LayoutParams(25, 40));
            layout.addView(directionImageView);

            TextView text = new TextView(context);
            // A null weight shows empty text; otherwise Math.round turns the value into a long, so
            // 12.5 shows as 13 and 12.4 as 12.
            if (weight == null) {
                text.setText("");
            } else {
                text.setText(String.valueOf(Math.round(weight)));
            }
            text.setTextColor(Color.WHITE);
            text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            text.setPadding(8, 0, 8, 0);
            text.setGravity(Gravity.CENTER);
            layout.addView(text);
        }

        // UNSPECIFIED lets the width be the sum of the child widths plus padding, while EXACTLY
        // pins the height at 60; with no arrow or text the width is 45 + 4 + 4 = 53.
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(badgeHeight, View.MeasureSpec.EXACTLY));

        // layout must follow measure so the children get their positions; without it draw would
        // paint them with zero size.
        layout.layout(0, 0, layout.getMeasuredWidth(), badgeHeight);

        Bitmap bitmap = Bitmap.createBitmap(layout.getMeasuredWidth(),
                badgeHeight, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));

        return bitmap;
    }
}
