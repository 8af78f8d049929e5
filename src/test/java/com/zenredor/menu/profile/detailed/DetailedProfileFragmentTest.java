/*
 * Checks that a profile opened through MainFragmentActivity.showProfileDialog shows the person's
 * fields. Pressing Interested must report true to the screen beneath it, which implements the
 * answer listener, store a yes answer on the server and close the profile.
 */
package com.zenredor.menu.profile.detailed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.fragments.BaseFragmentNewTest;
import com.zenredor.profile.CardTestBase;

import org.junit.Test;

public class DetailedProfileFragmentTest extends CardTestBase {

    /** A screen that opens profiles and hears their answers. */
    public static class Opener extends BaseFragmentNewTest.PlainFragment implements DetailedProfileFragment.DetailedProfileAnswerListener {
        /**
         * Stays null until onAnswer runs, so if no answer arrives, the assertTrue below unboxes
         * null and throws.
         */
        Boolean answer;

        @Override
        public void onAnswer(boolean answer) {
            this.answer = answer;
        }
    }

    @Test
    public void showsTheProfileAndItsAnswerReachesTheOpenersListener() {
        launchAs("token-ada");
        Opener opener = new Opener();
        // Added before the profile opens, so the listener screen is already on the stack when the
        // answer comes back.
        activity.addFragment(opener, null, "opener", "Right", "Right");
        idle();
        MainFragmentActivity.showProfileDialog(103L);
        // The buttons row turning visible marks the profile as loaded and ready for the click.
        await(() -> top(DetailedProfileFragment.class) != null
                && top(DetailedProfileFragment.class).findViewById(R.id.detailed_profile_buttons_ll).getVisibility() == View.VISIBLE);
        View profile = top(DetailedProfileFragment.class);
        assertEquals("Grace Hopper", text(profile, R.id.detailed_profile_name_tv));
        assertEquals("Navy Labs", text(profile, R.id.detailed_profile_company_tv));

        click(profile, R.id.detailed_profile_interested_btn);
        assertTrue(opener.answer);
        await(() -> hasAnswer(101, 103, "yes"));
        assertNull(top(DetailedProfileFragment.class));
    }
}
