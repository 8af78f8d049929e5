/*
 * Shared helpers for card tests, built on AppTestBase. openCard adds a card screen as the deck's
 * flow does and waits for a name to appear. top finds the newest view of a screen class, text and
 * click read and press views, and settle lets two seconds of main-looper time pass. The remaining
 * helpers read and write the fake server's JSON store directly, or switch the device's
 * connectivity and broadcast the change so listening screens react.
 */
package com.zenredor.profile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.zenredor.App;
import com.zenredor.AppTestBase;
import com.zenredor.R;

import java.time.Duration;

import org.robolectric.shadows.ShadowNetworkInfo;

/** Opens cards the way the app does and reads them. */
public abstract class CardTestBase extends AppTestBase {

    /** A card opened from the deck's flow (not artificial): USER_ID and the swipe buttons. */
    protected ThingPopupFragment openCard(long userId) {
        ThingPopupFragment fragment = new ThingPopupFragment();
        Bundle args = new Bundle();
        args.putLong("USER_ID", userId);
        // With BUNDLE_SHOW_SWIPE_BUTTONS true, the card shows its answer buttons.
        args.putBoolean("BUNDLE_SHOW_SWIPE_BUTTONS", true);
        // Each card is added under the same "card" tag, so tests find cards by class through top
        // rather than by tag.
        activity.addFragment(fragment, args, "card", "Right", "Right");
        awaitCard(fragment.getClass());
        return fragment;
    }

    /** Waits until the top card of the screen of that class shows a name. */
    protected void awaitCard(Class<? extends Fragment> screen) {
        await(() -> {
            // A missing screen or missing name view counts as not ready, so the wait ends only
            // when a non-empty name is shown.
            TextView name = top(screen) == null ? null : top(screen).findViewById(R.id.card_name_tv);
            return name != null && name.getText().length() > 0;
        });
    }

    /** The view of the newest screen of that class. */
    protected View top(Class<? extends Fragment> screen) {
        View found = null;
        // Walks the fragments in the manager's order and keeps the last match, so the newest
        // screen of that class wins; screens without a view are skipped, and null is returned when
        // nothing matches.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (screen.isInstance(f) && f.getView() != null) {
                found = f.getView();
            }
        }
        return found;
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected void click(View root, int id) {
        root.findViewById(id).performClick();
        // Settles after each click so its animations and posted work finish before the next read.
        settle();
    }

    /** Lets animations (a card flying out) and posted work finish. */
    protected void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    protected Fragment screen(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected void addToDb(String key, String json) {
        // Appends to a named array in the fake server's store; that array must already exist,
        // because getAsJsonArray gives null for a missing key.
        server.db.getAsJsonArray(key).add(new com.google.gson.Gson().fromJson(json, JsonObject.class));
    }

    protected boolean hasAnswer(long from, long to, String choice) {
        // Matches text in the serialized array, so the fields must appear in this order with no
        // spaces; for 101 to 103 with "no" it looks for
        // "user_id":101,"thing_id":103,"answer":"no".
        return server.db.getAsJsonArray("answers").toString()
                .contains("\"user_id\":" + from + ",\"thing_id\":" + to + ",\"answer\":\"" + choice + "\"");
    }

    protected void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Installs Wi-Fi network info whose detailed state and state are both either connected or
        // disconnected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // Broadcasting CONNECTIVITY_ACTION tells receivers about the change at once, and idle then
        // runs them.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }
}
