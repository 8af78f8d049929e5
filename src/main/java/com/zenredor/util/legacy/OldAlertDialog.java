/*
 * A Dialog whose layout, texts, fonts and button actions come from an OldAlertDialogOptions. The
 * constructors only store the options and the listener. applyOldAlertDialogOptions sets the
 * content view and wires both buttons, so it has to run before the dialog is shown with content.
 * Either button dismisses the dialog first and then calls the listener's matching method.
 */
package com.zenredor.util.legacy;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenredor.R;
import com.zenredor.util.FontContainer;

/**
 * A two-button dialog in the layout the options name (ids dialog_title_tv, dialog_message_tv,
 * dialog_left_btn, dialog_right_btn); either button closes it after telling the listener.
 */
public class OldAlertDialog extends Dialog {

    public interface AlertListener {
        void onRightClicked();

        void onLeftClicked();
    }

    private final OldAlertDialogOptions options;
    private final AlertListener listener;

    public OldAlertDialog(Activity activity, OldAlertDialogOptions options, AlertListener listener) {
        super(activity);
        this.options = options;
        this.listener = listener;
    }

    public void applyOldAlertDialogOptions() {
        // Must come before setContentView, because Android accepts window features only before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // customTheme holds a layout resource; that layout must contain the four ids looked up
        // below, or findViewById returns null and the lines after it throw.
        setContentView(options.customTheme);
        setCanceledOnTouchOutside(options.cancelOnTouchOutside);
        TextView title = findViewById(R.id.dialog_title_tv);
        TextView message = findViewById(R.id.dialog_message_tv);
        TextView left = findViewById(R.id.dialog_left_btn);
        TextView right = findViewById(R.id.dialog_right_btn);
        // A null title hides the title view; the message and button texts are set as they are.
        title.setVisibility(options.title == null ? View.GONE : View.VISIBLE);
        title.setText(options.title);
        message.setText(options.message);
        left.setText(options.leftButton);
        right.setText(options.rightButton);
        FontContainer.setFont(options.titleFont, title);
        FontContainer.setFont(options.messageFont, message);
        FontContainer.setFont(options.buttonFont, left, right);
        left.setOnClickListener(v -> {
            dismiss();
            listener.onLeftClicked();
        });
        right.setOnClickListener(v -> {
            dismiss();
            listener.onRightClicked();
        });
    }

    // [swipe-more] opened with a fragment's context

    public OldAlertDialog(android.content.Context context, OldAlertDialogOptions options, AlertListener listener) {
        super(context);
        this.options = options;
        this.listener = listener;
    }
}
