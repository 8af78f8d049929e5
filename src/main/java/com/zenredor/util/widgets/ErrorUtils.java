package com.zenredor.util.widgets;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zenredor.App;

public class ErrorUtils {

    /** Logs the message under the tag and shows it to the user. */
    public static void showAndLogError(View view, String message, String tag) {
        Log.e(tag, message);
        Toast.makeText(view != null ? view.getContext() : App.getInstance(), message, Toast.LENGTH_LONG).show();
    }
}
