package com.zenredor.activities;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Temporary stand-in for the first-commit src/main/java/com/zenredor/activities/FloorplanActivity.java,
 * which comes into the build with the [floorplan] issue; javac otherwise compiles that excluded file
 * through the source path when a card names it. Only the opener the cards call.
 * It sits in stubs/pending/ because the compiler excludes name that path in every source root.
 * TODO(floorplan): delete this file when [floorplan] is merged.
 */
public class FloorplanActivity extends AppCompatActivity {

    private static final String ARGS_FLOORPLAN_PLACE_ID = "ARGS_FLOORPLAN_PLACE_ID";

    public static void showMapActivity(Activity activity, String placeToShow) {
        Intent intent = new Intent(activity, FloorplanActivity.class);
        intent.putExtra(ARGS_FLOORPLAN_PLACE_ID, placeToShow);
        activity.startActivity(intent);
    }
}
