/*
 * Drives the tutorial screen through every card it loads and checks that the next button moves the
 * pager one card per click and finishes the activity after the last card. shownTitle finds the
 * child laid out at the current item's offset and reads its title, so the test measures and lays
 * out the pager at a fixed size before each read.
 */
package com.zenredor.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zenredor.AppTestBase;
import com.zenredor.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TutorialActivityTest extends AppTestBase {

    private static String shownTitle(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pages sit side by side at multiples of the pager width: with a width of 320, item 2
            // is the child whose left edge is 640.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return ((TextView) page.findViewById(R.id.tutorial_card_title)).getText().toString();
            }
        }
        throw new AssertionError("no page at " + pager.getCurrentItem());
    }

    @Test
    public void showsTheServersCardsInOrderAndClosesAtTheEnd() {
        launchAs("token-ada");
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, new Intent(activity, TutorialActivity.class)).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.tutorial_pager);
        // The count of 3 matches the three titles below, which are expected in the server's order.
        await(() -> pager.getAdapter().getCount() == 3 && pager.getChildCount() > 0);

        String[] titles = {"Welcome to the Summit", "Swipe right to meet", "Plan your day"};
        for (String title : titles) {
            // Layout is redone on every round so the newly current item is positioned before
            // shownTitle matches its left edge.
            pager.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 320, 400);
            assertEquals(title, shownTitle(pager));
            assertFalse(tutorial.isFinishing());
            tutorial.findViewById(R.id.tutorial_next_button).performClick();
            idle();
        }
        // Only the third click, with no card after it, finishes the activity; each earlier round
        // asserts it is still running.
        assertTrue(tutorial.isFinishing());
    }
}
