/*
 * Checks the meeting screen and its rating dialog on the schedule that ScheduleTestBase opens. The
 * like button on a row raises an ExtendedFeedbackDialog, and the test reads its reason rows,
 * switches between the good and bad choices, and submits or skips. It then checks the stored
 * meeting JSON on the test server, under the key for user 101, and the meeting screen that is on
 * top of the fragment stack. A second test checks that a meeting not yet ended hides rating, and
 * that an action on a meeting changed on the server underneath ends in the unavailable-action
 * toast.
 */
package com.zenredor.menu.meetings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.dialog.ExtendedFeedbackDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MeetingFramentTest extends ScheduleTestBase {

    /**
     * Waits until the newest dialog is a showing ExtendedFeedbackDialog whose progress view is
     * GONE. Callers then read the dialog only after it has stopped showing progress; checking the
     * type alone could return a dialog that is still loading.
     */
    private Dialog ratingDialog() {
        await(() -> ShadowDialog.getLatestDialog() instanceof ExtendedFeedbackDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.progress).getVisibility() == View.GONE);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Collects the text1 view of each child of the options container, in child order. Call it
     * again after each good/bad toggle, because the rows then show other reasons.
     */
    private static List<TextView> reasons(Dialog dialog) {
        ViewGroup options = dialog.findViewById(R.id.extended_feedback_options_container);
        List<TextView> out = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            out.add(options.getChildAt(i).findViewById(R.id.text1));
        }
        return out;
    }

    @Test
    public void anEndedMeetingIsRatedWithReasonsFromItsRowAndTheRatingShowsOnItsScreen() {
        openSchedule();
        assertEquals(View.VISIBLE, row("802").findViewById(R.id.rating_buttons_container).getVisibility());
        // Meeting 802 has ended, so its row shows the rating buttons; liking there opens the
        // dialog straight from the list.
        click(row("802"), R.id.rating_like_button);
        Dialog dialog = ratingDialog();
        assertEquals(App.data.getTranslation().ratingButtonsDialogMeetingText, ((TextView) dialog.findViewById(R.id.description)).getText().toString());
        List<TextView> reasons = reasons(dialog);
        assertEquals("Good fit", reasons.get(0).getText().toString());
        assertEquals("Saw a demo", reasons.get(1).getText().toString());
        assertEquals(2, reasons.size());

        // Choosing bad swaps the reasons; choosing good again brings back the good list before its
        // first reason is picked.
        dialog.findViewById(R.id.rating_buttons_bad_container).performClick();
        idle();
        assertEquals("Not relevant", reasons(dialog).get(0).getText().toString());
        dialog.findViewById(R.id.rating_buttons_good_container).performClick();
        idle();
        reasons(dialog).get(0).performClick();
        // Good plus the first reason must be stored as feedback value 2 and reason id 1 under key
        // 101, as the assertions below check.
        dialog.findViewById(R.id.button_submit).performClick();
        idle();
        assertFalse(dialog.isShowing());
        await(() -> meeting(802).has("feedback"));
        assertEquals(2, meeting(802).getAsJsonObject("feedback").get("101").getAsInt());
        assertEquals(1, meeting(802).getAsJsonObject("extended_feedback_ids").getAsJsonArray("101").get(0).getAsInt());

        // The meeting screen now on top picks up the stored rating and shows the good label and
        // the chosen reason's text.
        View screen = top().getView();
        await(() -> screen.findViewById(R.id.already_existing_feedback_container).getVisibility() == View.VISIBLE);
        assertEquals(App.data.getTranslation().ratingButtonsGood, text(screen, R.id.feedback_value));
        assertEquals("Good fit", text(screen, R.id.extended_feedback_value));

        // Tapping the existing feedback opens a new dialog that is already filled in. The chosen
        // reason is drawn white and the bad label pale grey, which marks good as the current
        // choice.
        click(screen, R.id.already_existing_feedback_container);
        Dialog again = ratingDialog();
        assertTrue(again != dialog);
        assertEquals(Color.WHITE, reasons(again).get(0).getCurrentTextColor());
        assertEquals(App.getInstance().getResources().getColor(R.color.pale_grey),
                ((TextView) again.findViewById(R.id.rating_buttons_bad_text)).getCurrentTextColor());
        // Skip only closes the dialog; nothing here expects a change on the server.
        again.findViewById(R.id.button_skip).performClick();
        idle();
        assertFalse(again.isShowing());
    }

    @Test
    public void aMeetingNotYetEndedOffersNoRatingAndAnUnavailableActionSaysSo() {
        openSchedule();
        row("801").performClick();
        idle();
        View screen = top().getView();
        await(() -> screen.findViewById(R.id.meeting_buttons).getVisibility() == View.VISIBLE);
        // Meeting 801 has not ended, so its screen has no rating section.
        assertEquals(View.GONE, screen.findViewById(R.id.rating_buttons_container).getVisibility());
        assertEquals("Alan Turing & Ada Lovelace", text(screen, R.id.meeting_people));
        // The meeting is declined on the server after the screen has loaded, so accepting meets a
        // state the app cannot act on; the test waits for the translated unavailable-action toast.
        meeting(801).addProperty("status", "declined");
        click(screen, R.id.meeting_accept);
        await(() -> App.data.getTranslation().meetingActionUnavailableError.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }
}
