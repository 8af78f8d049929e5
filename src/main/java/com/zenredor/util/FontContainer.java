/*
 * Applies one typeface to any number of text views, skipping null entries.
 */
package com.zenredor.util;

import android.graphics.Typeface;
import android.widget.TextView;

public class FontContainer {

    public static void setFont(Typeface typeface, TextView... views) {
        for (TextView view : views) {
            if (view != null) {
                view.setTypeface(typeface);
            }
        }
    }
}
