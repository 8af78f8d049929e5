/*
 * Tests the app's start-up against the test server: a saved token loads the current user, the
 * event and the translations, a refused token surfaces the server's message, and the HTTP client
 * adds different headers to different calls. Each test checks what the server recorded in its
 * received list. The last entry of that list is the most recent call.
 */
package com.zenredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.zenredor.standin.StandInServer;
import com.zenredor.util.retrofit.RetrofitApi;

import okhttp3.Request;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

    @Test
    public void launcherLoadsTheSavedTokensUserTheirEventAndTheTexts() {
        launchAs("token-ada");
        assertEquals("Ada Lovelace", App.getInstance().getUser_2().getName());
        assertEquals("Zenredor Summit", App.data.getContainer().getName());
        // Translations arrive asynchronously, so this polls until the connection-error text has
        // loaded instead of asserting at once.
        await(() -> "No internet connection".equals(App.data.getTranslation().connectionError));
        assertEquals("Welcome, [name]", App.data.getTranslation().getString("whiteLabelSocialMediaConnectScreenTitle"));
    }

    @Test
    public void aRefusedTokenShowsTheServersMessage() {
        startWithToken("token-nobody");
        // Lets the pending login calls complete so the toast and the hidden progress spinner can
        // be checked.
        finishCalls();
        assertEquals("Unauthorized", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.main_progress).getVisibility());
    }

    @Test
    public void callsCarryTheTokenAndAppHeadersButConfigCallsNoAuth() throws Exception {
        launchAs("token-ada");
        // Takes the first recorded request whose path ends in /me. get() throws if there was none,
        // which fails the test.
        StandInServer.Request me = server.received.stream().filter(r -> r.path.endsWith("/me")).findFirst().get();
        assertEquals("token-ada", me.header("X-Authorization"));
        assertEquals("application/json", me.header("Content-Type"));
        assertEquals("Zenredor/1.1.398/398", me.header("X-Grip-Version"));
        assertNotNull(me.header("login-source"));
        assertNotNull(me.header("accept-language"));

        // A raw OkHttp request made through the Retrofit call factory passes through the same
        // client as the app's calls, so its headers show what that client adds. Config paths are
        // expected to carry neither authorization header.
        Request config = new Request.Builder().url(RetrofitApi.API_BASEURL + "app/config").build();
        RetrofitApi.getInstance().getRetrofit().callFactory().newCall(config).execute().close();
        // execute() is synchronous, so the last recorded request is this one.
        StandInServer.Request received = server.received.get(server.received.size() - 1);
        assertEquals("/1/app/config", received.path);
        assertNull(received.header("X-Authorization"));
        assertNull(received.header("Authorization"));
    }

    @Test
    public void withoutAUserTheAppCredentialIsSent() throws Exception {
        // No launch happens in this test, so there is no user token and the app-level
        // Authorization header is expected instead of X-Authorization.
        Request request = new Request.Builder().url(RetrofitApi.API_BASEURL + "translations").build();
        RetrofitApi.getInstance().getRetrofit().callFactory().newCall(request).execute().close();
        StandInServer.Request received = server.received.get(server.received.size() - 1);
        assertEquals("zenredor-android-app", received.header("Authorization"));
        assertNull(received.header("X-Authorization"));
    }
}
