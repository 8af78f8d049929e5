/*
 * Tests the meeting request form on top of ScheduleTestBase, which provides top(), click(),
 * showSchedule(), ids() and item(). requestFrances runs MeetingUtil's limit check for user 805. If
 * the limit allows, it adds CreateMeetingFragment with that user, built from the server's record,
 * in its bundle; otherwise it sets the flag it returns. Tests fill the form's spinners and
 * location, send, and then read the server's meeting addressed to 805. The limit test changes
 * container 7's meeting_limit between steps so that first the check and then the send itself is
 * refused.
 */
package com.zenredor.menu.meetings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenredor.R;
import com.zenredor.util.retrofit.models.User;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CreateMeetingFragmentTest extends ScheduleTestBase {

    /**
     * The exact toast text, expected both from the refused check and from the refused send while
     * container 7's limit is 1.
     */
    private static final String LIMIT = "You have reached the limit of 1 meeting requests for this event";

    /** Checks the limit as the openers do, then opens the form for Frances Allen when it allows. */
    private AtomicBoolean requestFrances() {
        // An AtomicBoolean lets the anonymous callback set the flag while the test polls it with
        // await.
        AtomicBoolean refused = new AtomicBoolean();
        MeetingUtil.getInstance().checkMeetingLimit(activity, 805, null, new MeetingUtil.OnMeetingLimit() {
            @Override
            public void onMeetingLimitNotHit() {
                Bundle args = new Bundle();
                // The User comes from the server's own record for 805 through Gson and reaches the
                // form as a serializable argument.
                args.putSerializable("user", new Gson().fromJson(server.find("users", 805), User.class));
                activity.addFragment(new CreateMeetingFragment(), args, CreateMeetingFragment.class.getName(), "Right", "Right");
            }

            @Override
            public void onMeetingLimitHit() {
                refused.set(true);
            }
        });
        return refused;
    }

    private JsonObject requestToFrances() {
        // Returns the first meeting addressed to 805, or null when there is none, which the limit
        // test checks.
        return server.list("meetings").stream().filter(m -> m.get("recipient_id").getAsLong() == 805).findFirst().orElse(null);
    }

    @Test
    public void aRequestIsSentAndStandsPendingForBoth() {
        launchAs("token-ada");
        requestFrances();
        await(() -> top() instanceof CreateMeetingFragment);
        View form = top().getView();
        ((Spinner) form.findViewById(R.id.create_meeting_day)).setSelection(1);
        ((Spinner) form.findViewById(R.id.create_meeting_time)).setSelection(4);
        ((EditText) form.findViewById(R.id.create_meeting_location)).setText("Hall D");
        // Day index 1, time index 4 and location "Hall D" are set before the send.
        click(form, R.id.create_meeting_send);
        await(() -> requestToFrances() != null && !(top() instanceof CreateMeetingFragment));
        JsonObject request = requestToFrances();
        assertEquals(101, request.get("requestor_id").getAsLong());
        assertEquals("pending", request.get("status").getAsString());
        assertEquals("Hall D", request.get("location").getAsString());
        // The recipient's count of meetings needing action becomes 1.
        assertEquals(1, server.find("users", 805).get("action_needed_meetings").getAsInt());

        showSchedule();
        await(() -> ids().contains(request.get("id").getAsString()));
        // On the schedule the new meeting shows the current user as its requester.
        assertTrue(item(request.get("id").getAsString()).isRequestor());
    }

    @Test
    public void pastTheMeetingLimitTheRequestIsRefusedWithTheServersMessage() {
        launchAs("token-ada");
        // With the limit lowered to 1 after launch, the check calls onMeetingLimitHit and the
        // server's message appears as a toast.
        server.find("containers", 7).addProperty("meeting_limit", 1);
        AtomicBoolean refused = requestFrances();
        await(refused::get);
        assertEquals(LIMIT, ShadowToast.getTextOfLatestToast());

        // The limit is raised to 2 so that the form opens, then set back to 1 before sending so
        // that the send itself is refused.
        server.find("containers", 7).addProperty("meeting_limit", 2);
        requestFrances();
        await(() -> top() instanceof CreateMeetingFragment);
        server.find("containers", 7).addProperty("meeting_limit", 1);
        ((Spinner) top().getView().findViewById(R.id.create_meeting_day)).setSelection(1);
        click(top().getView(), R.id.create_meeting_send);
        // Two toasts: one from the refused check and one from the refused send, and no meeting to
        // 805 was stored.
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(LIMIT, ShadowToast.getTextOfLatestToast());
        assertEquals(null, requestToFrances());
    }
}
