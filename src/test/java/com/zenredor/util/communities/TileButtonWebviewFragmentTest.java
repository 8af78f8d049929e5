/*
 * Tests the fragment that shows a URL in a WebView under a toolbar title, both taken from its
 * arguments. open adds it under the tag "Web Feedback", which the first test later looks up to
 * confirm the fragment was removed. The back arrow steps back through WebView history and closes
 * the fragment once no history is left. Offline, the fragment starts the no-connection activity
 * for a result and loads its URL again when the result comes back.
 */
package com.zenredor.util.communities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenredor.AppTestBase;
import com.zenredor.R;
import com.zenredor.activities.NoConnectionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class TileButtonWebviewFragmentTest extends AppTestBase {

    private TileButtonWebviewFragment open() {
        TileButtonWebviewFragment page = new TileButtonWebviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://app.example/feedback");
        bundle.putString("title", "Feedback");
        activity.addFragment(page, bundle, "Web Feedback", "Right", "Right");
        idle();
        return page;
    }

    @Test
    public void opensTheUrlUnderItsTitleAndBackGoesBackThenCloses() {
        launchAs("token-ada");
        TileButtonWebviewFragment page = open();
        WebView web = page.getView().findViewById(R.id.webview);
        assertEquals("Feedback", ((TextView) page.getView().findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("https://app.example/feedback", shadowOf(web).getLastLoadedUrl());
        // Two history entries leave one step back, so the first back click goes back in the
        // WebView and the second closes the fragment.
        shadowOf(web).pushEntryToHistory("https://app.example/feedback");
        shadowOf(web).pushEntryToHistory("https://app.example/feedback/thanks");
        page.getView().findViewById(R.id.toolbar_back_arrow_container).performClick();
        idle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        page.getView().findViewById(R.id.toolbar_back_arrow_container).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Web Feedback"));
    }

    @Test
    public void offlineItOffersTheNoConnectionScreenAndRetryReloads() {
        launchAs("token-ada");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the fragment see no connection when it opens.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TileButtonWebviewFragment page = open();
        WebView web = page.getView().findViewById(R.id.webview);
        ShadowActivity.IntentForResult offline = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NoConnectionActivity.class.getName(), offline.intent.getComponent().getClassName());
        // Loading another page first means the final check can pass only if the URL was loaded
        // again.
        web.loadUrl("about:blank");
        // The result is delivered to the activity with the same intent that the fragment started
        // and result code 228.
        shadowOf(activity).receiveResult(offline.intent, 228, null);
        idle();
        assertEquals("https://app.example/feedback", shadowOf(web).getLastLoadedUrl());
    }
}
