/*
 * Tests the onboarding flow activity, which shows its steps one at a time as fragments in one
 * container: metadata questions in order, then contact sharing, then consent. openFlow launches
 * the main screen and builds the flow with its lifecycle controller. awaitQuestion waits until a
 * given question's step is fully loaded, and tap clicks chip views in its selected or available
 * containers. Saved answers are read back from the test server's record for user 101.
 */
package com.zenredor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenredor.AppTestBase;
import com.zenredor.R;
import com.zenredor.fragments.GdprConsentFragment;
import com.zenredor.fragments.OnboardingMetadataFragment;
import com.zenredor.fragments.ProfileContactSharingFragment;
import com.zenredor.util.WebviewActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OnboardingFlowActivityTest extends AppTestBase {

    /**
     * Kept so closeFlow can pause, stop and destroy the activity. openFlow must run in every test,
     * or the teardown fails on a null controller.
     */
    private ActivityController<OnboardingFlowActivity> controller;
    private OnboardingFlowActivity flow;

    /** The flow and its steps leave the shared EventBus, as when the app closes them. */
    @After
    public void closeFlow() {
        controller.pause().stop().destroy();
    }

    /** Opens the flow as the swipe deck does, or as the profile's "edit questions" does. */
    private void openFlow(boolean metadataOnly) {
        launchAs("token-ada");
        server.received.clear(); // the main screen's own calls (its menu's pages) are not the flow's
        Intent intent = new Intent(activity, OnboardingFlowActivity.class);
        // The metadata-only form turns contact sharing off, so only the questions are shown.
        if (metadataOnly) {
            intent.putExtra("ARGS_SHOW_METADATA_ONLY", true);
            intent.putExtra("ARGS_SHOW_CONTACT_SHARING", false);
        }
        controller = Robolectric.buildActivity(OnboardingFlowActivity.class, intent).setup();
        flow = controller.get();
    }

    private Fragment step() {
        return flow.getSupportFragmentManager().findFragmentById(R.id.onboarding_container);
    }

    /** Waits for the question's step with its values and the user's one seeded answer shown. */
    private View awaitQuestion(int id) {
        // The wait below also needs the GET that loads this question's saved answers.
        String answers = "/1/containers/7/metadata/" + id + "/user_values";
        // Five conditions must all hold: the step is a question, its view exists, its id argument
        // matches, its answers were fetched, and exactly one chip is selected. This way neither
        // the previous question's step nor a half-loaded one is returned.
        await(() -> step() instanceof OnboardingMetadataFragment && step().getView() != null
                && step().getArguments().getInt(OnboardingMetadataFragment.ARGS_METADATA_ID) == id
                && server.received.stream().anyMatch(r -> r.method.equals("GET") && r.path.equals(answers))
                && chips(step().getView(), R.id.selected_values_container).size() == 1);
        return step().getView();
    }

    private static List<String> chips(View root, int container) {
        ViewGroup group = root.findViewById(container);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            out.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return out;
    }

    /**
     * Clicks the first child whose text matches and idles. The error lists the container's texts
     * so a failing test shows what was there.
     */
    private static void tap(View root, int container, String text) {
        ViewGroup group = root.findViewById(container);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((TextView) group.getChildAt(i)).getText().toString().equals(text)) {
                group.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(text + " not in " + chips(root, container));
    }

    /**
     * Returns the stored answer as JSON text, such as ["Health"]. If the key is absent,
     * String.valueOf of the null element gives "null".
     */
    private String answer(int id) {
        return String.valueOf(server.find("users", 101).getAsJsonObject("metadata_values").get(String.valueOf(id)));
    }

    @Test
    public void singleChoiceValueReplacesTheEarlierOneAndNextSavesIt() {
        openFlow(false);
        View question = awaitQuestion(2);
        assertEquals("Industry Single choice", ((TextView) question.findViewById(R.id.metadata_title)).getText().toString());
        assertEquals(List.of("Finance"), chips(question, R.id.selected_values_container));

        // In a single-choice question the new pick replaces the old one, which goes back to the
        // available chips.
        tap(question, R.id.available_values_container, "Health");
        assertEquals(List.of("Health"), chips(question, R.id.selected_values_container));
        assertEquals(List.of("Finance", "Education"), chips(question, R.id.available_values_container));

        question.findViewById(R.id.next_button).performClick();
        awaitQuestion(3);
        assertEquals("[\"Health\"]", answer(2));
    }

    @Test
    public void multipleChoiceChipsAreSavedAndAnEmptyAnswerIsDeleted() {
        openFlow(false);
        awaitQuestion(2).findViewById(R.id.next_button).performClick();
        View question = awaitQuestion(3);
        tap(question, R.id.available_values_container, "Robotics");
        ((EditText) question.findViewById(R.id.freeform_edit)).setText(" Chess ");
        question.findViewById(R.id.add_button).performClick();
        idle();
        assertEquals(List.of("AI", "Robotics", "Chess"), chips(question, R.id.selected_values_container));

        // Tapping a selected chip removes it and puts it back among the available ones.
        tap(question, R.id.selected_values_container, "AI");
        assertEquals(List.of("Robotics", "Chess"), chips(question, R.id.selected_values_container));
        assertTrue(chips(question, R.id.available_values_container).contains("AI"));
        question.findViewById(R.id.next_button).performClick();

        View motto = awaitQuestion(4);
        assertEquals("[\"Robotics\",\"Chess\"]", answer(3));
        // Removing the only chip leaves an empty answer. Next stays enabled, and the save is sent
        // as a DELETE, so the stored value reads as null.
        tap(motto, R.id.selected_values_container, "Measure twice");
        assertTrue(motto.findViewById(R.id.next_button).isEnabled());
        motto.findViewById(R.id.next_button).performClick();
        await(() -> step() instanceof ProfileContactSharingFragment);
        assertEquals("null", answer(4));
        assertTrue(server.received.stream().anyMatch(r -> r.method.equals("DELETE") && r.path.endsWith("/metadata/4/user_values")));
    }

    @Test
    public void questionWithNoValuesAndNoFreeTextIsSkipped() {
        openFlow(false);
        awaitQuestion(2);
        // Question 1's values were fetched, yet the first step shown is question 2, so question 1
        // was passed over.
        assertTrue(server.received.stream().anyMatch(r -> r.path.equals("/1/containers/7/metadata/1/values")));
    }

    @Test
    public void failedSaveBringsTheNextButtonBack() {
        openFlow(false);
        View question = awaitQuestion(2);
        // Removing the second entry of the server's question list is what makes this save fail.
        server.db.getAsJsonArray("onboarding_metadata").remove(1);
        question.findViewById(R.id.next_button).performClick();
        // The button hides while the save is in progress, then comes back after the failure with
        // the step still on question 2.
        assertEquals(View.GONE, question.findViewById(R.id.next_button).getVisibility());

        await(() -> question.findViewById(R.id.next_button).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, question.findViewById(R.id.progress).getVisibility());
        assertEquals(2, step().getArguments().getInt(OnboardingMetadataFragment.ARGS_METADATA_ID));
    }

    @Test
    public void consentShowsItsLinksIgnoresBackAndStartNetworkingEndsTheFlow() {
        // Seeds the user's sharing choice so the sharing step opens with the connections option
        // already checked.
        server.find("users", 101).addProperty("contact_sharing", "connection");
        openFlow(false);
        // Answers questions 2 to 4 unchanged to reach the sharing step.
        for (int id = 2; id <= 4; id++) {
            awaitQuestion(id).findViewById(R.id.next_button).performClick();
        }
        await(() -> step() instanceof ProfileContactSharingFragment && step().getView() != null
                && ((android.widget.RadioButton) step().getView().findViewById(R.id.sharing_connections)).isChecked());
        step().getView().findViewById(R.id.save_button).performClick();
        await(() -> step() instanceof GdprConsentFragment && step().getView() != null);

        View consent = step().getView();
        TextView text = consent.findViewById(R.id.text);
        assertTrue(text.getText().toString().startsWith("Attendees of the Zenredor Summit see your profile."));
        // The consent text has exactly one clickable span. Clicking it starts the web view
        // activity with the policy address and title as extras.
        ClickableSpan[] links = ((Spannable) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(text);
        Intent web = shadowOf(flow).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://zenredor.test/privacy", web.getStringExtra("url"));
        assertEquals("privacy policy", web.getStringExtra("title"));

        // A full back press, down then up, must not close the flow while consent is pending.
        flow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        flow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(flow.isFinishing());

        // Once the toggle is on, start networking stores consent as true and finishes the flow.
        consent.findViewById(R.id.toggle).performClick();
        consent.findViewById(R.id.start_networking_button).performClick();
        await(() -> flow.isFinishing());
        assertTrue(server.find("users", 101).get("consent").getAsBoolean());
    }

    @Test
    public void profileEditStartShowsTheQuestionsOnly() {
        openFlow(true);
        for (int id = 2; id <= 4; id++) {
            awaitQuestion(id).findViewById(R.id.next_button).performClick();
        }
        await(() -> flow.isFinishing());
        // In the metadata-only form, no request under /1/me/ was made.
        assertFalse(server.received.stream().anyMatch(r -> r.path.startsWith("/1/me/")));
    }
}
