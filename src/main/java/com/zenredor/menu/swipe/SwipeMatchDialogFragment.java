/*
 * Shows the matched person's name and round picture with three buttons: send a message, request a
 * meeting, and cancel. Each button dismisses the dialog and then calls the matching listener
 * method with the same user. With no listener set, a tap only closes the dialog. The person comes
 * from the BUNDLE_USER argument, which has to be present and non-null.
 */
package com.zenredor.menu.swipe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.FontContainer;
import com.zenredor.util.retrofit.models.User;

/**
 * "It's a match": both of us said yes. The person (arg BUNDLE_USER) can be messaged or asked for
 * a meeting; the listener does either, or nothing on close.
 */
public class SwipeMatchDialogFragment extends DialogFragment {

    public interface MatchDialogListener {
        void onMatchDialogMessage(User user);

        void onMatchDialogCancel(User user);

        void onMatchDialogRequestMeeting(User user);
    }

    private MatchDialogListener listener;

    public void setMatchDialogListener(MatchDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read once and captured by all three click handlers, so each of them passes the same User
        // object.
        final User user = (User) getArguments().getSerializable("BUNDLE_USER");
        View view = inflater.inflate(R.layout.dialog_swipe_match, container, false);
        TextView name = view.findViewById(R.id.match_name_tv);
        TextView message = view.findViewById(R.id.match_message_btn);
        TextView meeting = view.findViewById(R.id.match_request_meeting_btn);
        TextView close = view.findViewById(R.id.match_close_btn);
        name.setText(user.getName());
        message.setText(App.data.getTranslation().profileMessage);
        meeting.setText(App.data.getTranslation().matchMutualRequestButton);
        close.setText(App.data.getTranslation().utilCancel);
        FontContainer.setFont(App.latoBold, name, message, meeting, close);
        // The picture is loaded at medium size and cropped to a circle; the trailing true is
        // passed to App.loadImage unchanged.
        App.loadImage((ImageView) view.findViewById(R.id.match_picture_iv), user.getPictureUrl(), App.IMAGE_SIZE.MEDIUM, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);
        message.setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs, so it is already closing when the
            // listener acts.
            dismiss();
            if (listener != null) listener.onMatchDialogMessage(user);
        });
        meeting.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onMatchDialogRequestMeeting(user);
        });
        close.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onMatchDialogCancel(user);
        });
        return view;
    }
}
