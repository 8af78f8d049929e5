/*
 * Exercises the white-label login reached from a registration link. The launcher opens the login
 * screen with a temporary user named from the registration. Skipping, Facebook and LinkedIn each
 * log in, save the access token and reopen the main screen with the link's data and "source"
 * extra. mainScreenOpened returns the server's user record that holds the saved token, so tests
 * can check what the login sent. Cancelled, failed and refused logins, the community join and a
 * later start from the saved token are covered too.
 */
package com.zenredor.whitelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.google.gson.JsonObject;
import com.zenredor.App;
import com.zenredor.AppTestBase;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.login.LinkedInDialogFragment;
import com.zenredor.menu.swipe.SwipeFragment;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SocialMediaConnectActivityTest extends AppTestBase {

    /**
     * The link's last path segment is the registration id that the server user record carries
     * after a Facebook login.
     */
    private static final String LINK = "https://app.zenredor.example/register/reg-katherine";

    @Before
    public void noFacebookLogin() {
        // Clears any Facebook token left by an earlier test, so a token seen later comes from this
        // test's own login.
        AccessToken.setCurrentAccessToken(null);
    }

    /** Opens the launcher with the registration link, as a fresh start, and the login it opens. */
    private SocialMediaConnectActivity openLogin() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)).putExtra("source", "mail");
        Intent started = nextStarted(Robolectric.buildActivity(MainFragmentActivity.class, link).setup().get(), SocialMediaConnectActivity.class);
        finishCalls(); // the translations load beside the temporary user and may land after it
        // The login is built from the intent the launcher started, so it carries the link's data
        // and extras on to the main screen.
        return Robolectric.buildActivity(SocialMediaConnectActivity.class, started).setup().get();
    }

    /** The next activity of the class started (others started before it are passed over). */
    private static Intent nextStarted(Activity from, Class<?> type) {
        // A one-element array lets the lambda store the match, since a lambda can only read
        // effectively final locals.
        Intent[] found = new Intent[1];
        await(() -> {
            // Each poll drains every started intent; if several of the class were started, the
            // last one drained is kept.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The main screen opened with the link's data and extras; gives the logged-in user's server record. */
    private JsonObject mainScreenOpened(SocialMediaConnectActivity login) {
        Intent main = nextStarted(login, MainFragmentActivity.class);
        // The link's data and source extra travel on to the main screen, and the login activity
        // finishes.
        assertEquals(LINK, main.getDataString());
        assertEquals("mail", main.getStringExtra("source"));
        assertTrue(login.isFinishing());
        // The token in shared preferences must equal the logged-in user's token; the loop then
        // finds the server user holding it, or fails.
        String token = App.getInstance().getSharedPrefs().getString("ACCESS_TOKEN", null);
        assertEquals(App.getInstance().getUser_2().getAccessToken(), token);
        for (JsonObject user : server.list("users")) {
            if (user.has("access_token") && user.get("access_token").getAsString().equals(token)) return user;
        }
        throw new AssertionError("no user of the saved token");
    }

    /** The stand-in Facebook login that the click started for a result. */
    private static ShadowActivity.IntentForResult facebookPage(ShadowActivity shadow) {
        ShadowActivity.IntentForResult started;
        do {
            started = shadow.getNextStartedActivityForResult();
        } while (!started.intent.getComponent().getClassName().equals(FacebookActivity.class.getName()));
        return started;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aFreshStartWithALinkShowsTheTranslatedLogin() {
        SocialMediaConnectActivity login = openLogin();
        // The temporary user already carries the registration's name before any click, and the
        // title greets that name.
        assertEquals("Katherine Johnson", App.getInstance().getTempUser().getName());
        assertEquals("Welcome, Katherine Johnson", text(login, R.id.title_tv));
        // The translated description has its [event_name] placeholder replaced by the app's event
        // name string.
        assertEquals(App.data.getTranslation().whiteLabelSocialMediaConnectScreenDescription
                .replace("[event_name]", login.getString(R.string.grip_event_name)), text(login, R.id.description_tv));
        assertEquals(App.data.getTranslation().whitelabelSocialMediaConnectWithFacebook, text(login, R.id.connect_facebook_button));
        assertEquals(App.data.getTranslation().whitelabelSocialMediaConnectWithLinkedIn, text(login, R.id.connect_linkedin_button));
        assertEquals(App.data.getTranslation().apptourSkip, text(login, R.id.skip_tv));
    }

    @Test
    public void skipLogsInSavesTheTokenAndOpensTheMainScreenThroughTheTutorialsJoin() {
        SocialMediaConnectActivity login = openLogin();
        login.findViewById(R.id.skip_tv).performClick();
        JsonObject user = mainScreenOpened(login);
        assertEquals("Katherine Johnson", user.get("name").getAsString());
        // With tutorial cards present, skipping joins container 7 through a PUT to its membership
        // path.
        assertTrue(server.received.stream().anyMatch(r -> r.method.equals("PUT") && r.path.equals("/1/containers/7/membership")));
    }

    @Test
    public void withoutTutorialCardsTheMainScreenOpensWithoutAJoin() {
        // Emptying the server's tutorial cards before the login opens leaves no membership request
        // to make.
        server.db.getAsJsonArray("tutorial_cards").asList().clear();
        SocialMediaConnectActivity login = openLogin();
        login.findViewById(R.id.skip_tv).performClick();
        mainScreenOpened(login);
        assertFalse(server.received.stream().anyMatch(r -> r.path.endsWith("/membership")));
    }

    @Test
    public void aRefusedSkipBringsTheButtonBack() {
        SocialMediaConnectActivity login = openLogin();
        // With the registrations removed after the screen opened, the skip is refused: the button
        // hides while the request runs, comes back afterwards, and no user is set.
        server.db.getAsJsonArray("registrations").asList().clear();
        login.findViewById(R.id.skip_tv).performClick();
        assertEquals(View.GONE, login.findViewById(R.id.skip_tv).getVisibility());
        await(() -> login.findViewById(R.id.skip_tv).getVisibility() == View.VISIBLE);
        assertNull(App.getInstance().getUser_2());
    }

    @Test
    public void facebookLoginLogsInWithTheStandInsTokenAndACancelLeavesTheButtonsUsable() {
        SocialMediaConnectActivity login = openLogin();
        ShadowActivity shadow = shadowOf(login);
        login.findViewById(R.id.connect_facebook_button).performClick();
        ShadowActivity.IntentForResult cancelled = facebookPage(shadow);
        // A cancelled result must leave both buttons enabled for another try.
        shadow.receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        assertTrue(login.findViewById(R.id.connect_facebook_button).isEnabled());
        assertTrue(login.findViewById(R.id.connect_linkedin_button).isEnabled());

        idle();
        login.findViewById(R.id.connect_facebook_button).performClick();
        ShadowActivity.IntentForResult facebook = facebookPage(shadow);
        // The Facebook activity is created from the started intent, and its own result code and
        // intent are handed back as the login's activity result.
        FacebookActivity page = Robolectric.buildActivity(FacebookActivity.class, facebook.intent).create().get();
        shadow.receiveResult(facebook.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        JsonObject user = mainScreenOpened(login);
        assertEquals("reg-katherine", user.get("registration_id").getAsString());
        // The server stores the link's registration id and the token the Facebook SDK now holds as
        // current.
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), user.get("facebook_token").getAsString());
    }

    @Test
    public void aFailedFacebookLoginShowsTheErrorAndARefusedOneLeavesTheButtonsUsable() {
        SocialMediaConnectActivity login = openLogin();
        ShadowActivity shadow = shadowOf(login);
        login.findViewById(R.id.connect_facebook_button).performClick();
        // An OK result with no token data counts as a failed login and shows the translated social
        // media error as a toast.
        shadow.receiveResult(facebookPage(shadow).intent, Activity.RESULT_OK, new Intent()); // no token
        idle();
        assertEquals(App.data.getTranslation().gripErrorSocialMedia, ShadowToast.getTextOfLatestToast());

        // Removing the registrations lets the Facebook step succeed while the server refuses the
        // login; both buttons must then be enabled and no progress dialog left showing.
        server.db.getAsJsonArray("registrations").asList().clear();
        login.findViewById(R.id.connect_facebook_button).performClick();
        ShadowActivity.IntentForResult facebook = facebookPage(shadow);
        FacebookActivity page = Robolectric.buildActivity(FacebookActivity.class, facebook.intent).create().get();
        shadow.receiveResult(facebook.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        finishCalls();
        assertTrue(login.findViewById(R.id.connect_facebook_button).isEnabled());
        assertTrue(login.findViewById(R.id.connect_linkedin_button).isEnabled());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void linkedInLoginLogsInAndAFailedOneShowsTheError() {
        SocialMediaConnectActivity login = openLogin();
        login.findViewById(R.id.connect_linkedin_button).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("LinkedInDialogFragment");
        // The LinkedIn dialog is found by its fragment tag and its buttons by view tag; cancel
        // fails with the error toast, and allow logs in.
        dialog.getView().findViewWithTag("linkedin_cancel").performClick();
        idle();
        assertEquals(App.data.getTranslation().gripErrorSocialMedia, ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.connect_linkedin_button).performClick();
        idle();
        dialog = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("LinkedInDialogFragment");
        dialog.getView().findViewWithTag("linkedin_allow").performClick();
        JsonObject user = mainScreenOpened(login);
        assertEquals("Katherine Johnson", user.get("name").getAsString());
        // The stored LinkedIn token starts with li-, and the dialog fragment is gone after a
        // successful login.
        assertTrue(user.get("linkedin_token").getAsString().startsWith("li-"));
        assertNull(login.getSupportFragmentManager().findFragmentByTag("LinkedInDialogFragment"));
    }

    @Test
    public void afterLoginTheUsersCommunityIsJoinedAndIsTheDecksOne() {
        // Resetting both flags first means the final check can pass only if the login set them.
        SwipeFragment.getInstance().communityFilterChanged = false;
        SwipeFragment.getInstance().cardStackChanged = false;
        SocialMediaConnectActivity login = openLogin();
        login.findViewById(R.id.skip_tv).performClick();
        JsonObject user = mainScreenOpened(login);
        // After login the user's id is in container 7's member_ids, container 7 is the app's
        // current container, and its community is the only swipe-enabled one.
        assertTrue(server.find("containers", 7).getAsJsonArray("member_ids").contains(user.get("id")));
        assertEquals(7, App.data.getContainer().getId());
        assertEquals(Collections.singletonList("Zenredor Summit"), App.data.getUserCommunities().getSwipeEnabledCommunitiesNames());
        assertTrue(SwipeFragment.getInstance().communityFilterChanged && SwipeFragment.getInstance().cardStackChanged);
        await(() -> !App.data.getUserMatches().isEmpty());
    }

    @Test
    public void aLaterStartWithTheSavedTokenOpensTheMainScreenAndSignOutReturnsToTheFreshStart() {
        SocialMediaConnectActivity login = openLogin();
        login.findViewById(R.id.skip_tv).performClick();
        mainScreenOpened(login);
        // Dropping the in-memory user leaves only the saved token, so the next start must log in
        // from it.
        App.getInstance().setUser(null);

        // Started with no link, the main screen must load the user from the token and start no
        // other activity.
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        await(() -> App.getInstance().getUser_2() != null);
        assertEquals("Katherine Johnson", App.getInstance().getUser_2().getName());
        assertNull(shadowOf(main).peekNextStartedActivity());

        // oLogout removes the saved token and restarts the main screen with no link data, after
        // which openLogin works again as a fresh start.
        main.oLogout();
        assertFalse(App.getInstance().getSharedPrefs().contains("ACCESS_TOKEN"));
        assertNull(nextStarted(main, MainFragmentActivity.class).getData());
        openLogin();
    }
}
