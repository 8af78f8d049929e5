/*
 * Shows a two-item dialog over a profile with translated labels. Tapping disconnect closes the
 * dialog and then tells the host through OnProfileMoreDialogListener; cancel only closes it.
 */
package com.zenredor.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.FontContainer;

/** A profile's "more" menu: remove my connection with this person, or close. */
public class ProfileMoreDialogFragment extends DialogFragment {

    public interface OnProfileMoreDialogListener {
        void onConnectionDisconnectPressed();
    }

    /**
     * Held only in this field, so it stays null until the host calls the setter, and a disconnect
     * tap then just closes the dialog.
     */
    private OnProfileMoreDialogListener listener;

    public void setOnProfileMoreDialogListener(OnProfileMoreDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_profile_more, container, false);
        TextView disconnect = view.findViewById(R.id.profile_more_disconnect_tv);
        TextView cancel = view.findViewById(R.id.profile_more_cancel_tv);
        disconnect.setText(App.data.getTranslation().profileRemoveHandshakeAlertTitle);
        cancel.setText(App.data.getTranslation().utilCancel);
        FontContainer.setFont(App.latoBold, disconnect, cancel);
        disconnect.setOnClickListener(v -> {
            // Dismisses before notifying, so whatever the listener shows appears while this dialog
            // is already closing.
            dismiss();
            if (listener != null) {
                listener.onConnectionDisconnectPressed();
            }
        });
        cancel.setOnClickListener(v -> dismiss());
        return view;
    }
}
