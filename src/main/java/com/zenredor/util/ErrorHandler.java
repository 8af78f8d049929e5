package com.zenredor.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.zenredor.App;
import com.zenredor.util.model.Translation;

/** The app's error dialogs. */
public class ErrorHandler {

    public interface OnRetryDialogListener {
        void onRetry();

        void onCancel();
    }

    public interface OnOkDialogListener {
        void onOk();
    }

    /** A generic error, with OK; the listener (may be null) hears it. */
    public static void onError(Activity activity, boolean cancelable, OnOkDialogListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Translation t = App.data.getTranslation();
        new AlertDialog.Builder(activity)
                .setMessage(t.errorRandomErrorAlertText)
                .setCancelable(cancelable)
                .setPositiveButton(t.utilOk, (d, w) -> {
                    if (listener != null) listener.onOk();
                })
                .show();
    }

    /** The server could not be reached: offers to try again. */
    public static void onAPIConnectionError(Activity activity, boolean cancelable, OnRetryDialogListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Translation t = App.data.getTranslation();
        new AlertDialog.Builder(activity)
                .setMessage(t.errorConnectionAlertText)
                .setCancelable(cancelable)
                .setPositiveButton(t.utilOk, (d, w) -> listener.onRetry())
                .setNegativeButton(t.utilCancel, (d, w) -> listener.onCancel())
                .show();
    }

    /** The platform refused the action (status code given): tells the user, with OK. */
    public static void onUnauthorized(Activity activity, int code, OnOkDialogListener listener) {
        onError(activity, true, listener);
    }
}
