/*
 * Robolectric tests of the settings screen, run as a signed-in user against the fake server from
 * AppTestBase. The settings helper opens the screen and waits until it has loaded. One test clicks
 * each row in turn and checks the fragment or intent that click produces. The other confirms
 * account deletion, then checks that the server record and the session are gone.
 */
package com.zenredor.menu.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenredor.App;
import com.zenredor.AppTestBase;
import com.zenredor.R;
import com.zenredor.tutorial.TutorialActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingsFragmentTest extends AppTestBase {

    /**
     * Opens settings through the activity and returns its root view once the tutorial row is
     * visible, which these tests treat as the sign that loading is done; clicks made earlier could
     * land on a screen still being filled.
     */
    private View settings() {
        launchAs("token-ada");
        activity.showSettingsScreen();
        idle();
        Fragment settings = activity.getSupportFragmentManager().findFragmentByTag(SettingsFragment.class.getName());
        // The fragment is looked up with its class name as the tag, so the wait depends on the
        // screen being added under that tag.
        await(() -> settings.getView().findViewById(R.id.section_tutorial_ll).getVisibility() == View.VISIBLE);
        return settings.getView();
    }

    @Test
    public void rowsOpenAboutTheTutorialFeedbackAndSharing() {
        View view = settings();
        assertEquals("v1.1.398", ((TextView) view.findViewById(R.id.settings_version_number)).getText().toString());
        view.findViewById(R.id.section_about_us).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(AboutFragment.class.getName()) != null);

        view.findViewById(R.id.section_tutorial_ll).performClick();
        // getNextStartedActivity takes the oldest recorded start, so each click's intent is read
        // straight after that click.
        assertEquals(TutorialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        view.findViewById(R.id.section_user_feedback).performClick();
        // The feedback row starts an intent that wraps the mail intent under EXTRA_INTENT, so the
        // mail fields are read from the wrapped one.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertEquals(App.data.getTranslation().feedbackEmailAddress, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        view.findViewById(R.id.section_shareapp_ll).performClick();
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=https://share.example", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void deletingTheAccountAsksFirstThenSignsOut() {
        View view = settings();
        view.findViewById(R.id.settings_delete_btn).performClick();
        // Deletion runs only after the right button of the confirmation dialog is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
        // Waits for the session user to clear before checking the server, because the delete
        // finishes asynchronously.
        await(() -> App.data.getUser() == null);
        assertNull(server.find("users", 101));
        assertTrue(activity.isFinishing());
    }
}
