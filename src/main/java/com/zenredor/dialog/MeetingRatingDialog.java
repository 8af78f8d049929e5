package com.zenredor.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zenredor.App;
import com.zenredor.util.model.Translation;

/** Shown before the first rating ever: what rating a meeting or a session means. */
public class MeetingRatingDialog extends AlertDialog {

    public MeetingRatingDialog(Context context, boolean isMeeting, String id) {
        super(context);
        Translation t = App.data.getTranslation();
        setTitle(t.ratingButtonsDialogTitle);
        setMessage(isMeeting ? t.ratingButtonsDialogMeetingText : t.ratingButtonsDialogSessionText);
        setButton(BUTTON_POSITIVE, t.utilOk, (DialogInterface.OnClickListener) null);
    }
}
