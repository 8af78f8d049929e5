/*
 * Tests the shell that BaseFragmentNew gives every screen, using PlainFragment, a minimal subclass
 * with a stock platform layout. open launches the app, adds the fragment under the tag plain with
 * the toolbar flag and title in its arguments, and idles. The tests cover the toolbar and its back
 * arrow, surviving activity recreation, and the offline and back-online banner driven by a faked
 * connectivity broadcast. They also cover how showAndLogError turns failures into toast texts.
 */
package com.zenredor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.AppTestBase;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;

import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

public class BaseFragmentNewTest extends AppTestBase {

    /** The smallest screen in the shell. */
    public static class PlainFragment extends BaseFragmentNew {
        @Override
        public int getLayoutResource() {
            // The layout is a single platform text view, so the toolbar and banner views found in
            // these tests must come from the base class.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void setFragment() {
        }
    }

    private PlainFragment open(boolean toolbar) {
        launchAs("token-ada");
        PlainFragment fragment = new PlainFragment();
        Bundle args = new Bundle();
        args.putBoolean(BaseFragmentNew.ARGS_SHOULD_SHOW_TOP_TOOLBAR, toolbar);
        args.putString(BaseFragmentNew.ARGS_TOP_TOOLBAR_TEXT, "Agenda");
        activity.addFragment(fragment, args, "plain", "Right", "Right");
        idle();
        return fragment;
    }

    @Test
    public void shellShowsTheTitleAndTheBackArrowClosesIt() {
        PlainFragment fragment = open(true);
        View root = fragment.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.top_fragment_toolbar).getVisibility());
        assertEquals("Agenda", ((TextView) root.findViewById(R.id.top_toolbar_title)).getText().toString());

        root.findViewById(R.id.back_arrow_image).performClick();
        idle();
        // The back arrow removes the fragment, so its tag no longer resolves.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("plain"));
    }

    @Test
    public void aRecreatedScreenKeepsItsToolbarAndTitle() {
        open(true);
        // Recreation builds a new activity, so the fragment is found again through the static
        // instance. Its toolbar and title must be rebuilt from the restored arguments.
        activity.recreate();
        idle();
        View root = MainFragmentActivity.getInstance().getSupportFragmentManager().findFragmentByTag("plain").getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.top_fragment_toolbar).getVisibility());
        assertEquals("Agenda", ((TextView) root.findViewById(R.id.top_toolbar_title)).getText().toString());
    }

    @Test
    public void shellWithoutToolbarHidesIt() {
        assertEquals(View.GONE, open(false).getView().findViewById(R.id.top_fragment_toolbar).getVisibility());
    }

    private void setOnline(boolean online) {
        // Sets Robolectric's active network info, then sends the connectivity broadcast so
        // registered receivers react, and idles to deliver it.
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void goingOfflineShowsTheRedStripAndComingBackTheGreenOneWhichFades() {
        View root = open(false).getView();
        View banner = root.findViewById(R.id.no_connection_container);
        TextView text = root.findViewById(R.id.no_connection_text);
        assertEquals(View.GONE, banner.getVisibility());

        setOnline(false);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("No internet connection", text.getText().toString());
        // The background's source resource shows which transition drawable was set: the
        // going-offline one here.
        assertEquals(R.drawable.transition_going_offline_color, shadowOf(banner.getBackground()).getCreatedFromResId());

        setOnline(true);
        assertEquals("Back online", text.getText().toString());
        assertEquals(R.drawable.transition_going_online_color, shadowOf(banner.getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Advances the main looper clock by three seconds so the delayed hide of the back-online
        // strip runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, banner.getVisibility());

        // lost again while the green strip stays: the red one comes back and stays
        setOnline(false);
        setOnline(true);
        setOnline(false);
        // Advancing the clock again must not let the fade from the brief online moment hide the
        // offline strip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("No internet connection", text.getText().toString());
    }

    @Test
    public void errorBodyMessageIsShownAndAnyOtherFailureTheGenericText() {
        PlainFragment fragment = open(false);
        // A JSON error body with a message field gives that message as the toast text.
        Response<Object> failed = Response.error(400, ResponseBody.create(MediaType.get("application/json"), "{\"message\":\"Session is full\"}"));
        fragment.showAndLogError(new HttpException(failed));
        assertEquals("Session is full", ShadowToast.getTextOfLatestToast());

        // A non-JSON body, an empty JSON body and a non-HTTP exception all fall back to the
        // generic Unknown Error text.
        fragment.showAndLogError(new HttpException(Response.error(502, ResponseBody.create(MediaType.get("text/html"), "<html>Bad gateway</html>"))));
        assertEquals("Unknown Error", ShadowToast.getTextOfLatestToast());
        fragment.showAndLogError(new HttpException(Response.error(500, ResponseBody.create(MediaType.get("application/json"), ""))));
        assertEquals("Unknown Error", ShadowToast.getTextOfLatestToast());

        fragment.showAndLogError(new java.io.IOException("reset"));
        assertEquals("Unknown Error", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.shownToastCount() >= 2);
    }
}
