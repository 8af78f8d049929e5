package com.zenredor.util;

import android.content.Context;

import com.zenredor.App;

/** Keeps the tutorial's flags (App.data.isHasSeenTutorialCards) across starts of the app. */
public class TutorialManager {

    /** Writes the store, with its tutorial flags, to the app's preferences. */
    public static void save(Context context) {
        ((App) context.getApplicationContext()).saveDataAsync();
    }
}
