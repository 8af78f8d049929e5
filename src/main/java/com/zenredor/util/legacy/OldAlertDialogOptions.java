/*
 * A plain holder that OldAlertDialog reads directly through its package-private fields; the
 * setters fill it before applyOldAlertDialogOptions runs.
 */
package com.zenredor.util.legacy;

import android.graphics.Typeface;

/** What an OldAlertDialog shows: its layout, fonts, texts, and whether a tap outside closes it. */
public class OldAlertDialogOptions {

    /**
     * A tap outside closes the dialog unless this is set to false.
     */
    boolean cancelOnTouchOutside = true;
    /**
     * A layout resource id, despite the name; it stays 0 until setCustomTheme is called.
     */
    int customTheme;
    Typeface titleFont, messageFont, buttonFont;
    String title, message, leftButton, rightButton;

    public void setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    public void setCustomTheme(int layoutRes) {
        this.customTheme = layoutRes;
    }

    public void setFonts(Typeface titleFont, Typeface messageFont, Typeface buttonFont) {
        this.titleFont = titleFont;
        this.messageFont = messageFont;
        this.buttonFont = buttonFont;
    }

    public void setStrings(String title, String message, String leftButton, String rightButton) {
        this.title = title;
        this.message = message;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
    }
}
