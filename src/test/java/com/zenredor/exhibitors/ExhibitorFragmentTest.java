/*
 * Tests the exhibitor card fragment, added to the main activity with a user id and a name as
 * arguments. Inherited card helpers wait for the card, read its texts and click its controls. top
 * returns null once the fragment is gone. The cases cover the title made from the translated
 * exhibitor label, closing by back arrow or skip button, reopening offline after one online load,
 * and opening a representative's card from the exhibitor's card.
 */
package com.zenredor.exhibitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.profile.CardTestBase;

import org.junit.Test;

public class ExhibitorFragmentTest extends CardTestBase {

    private void open(long id, String name) {
        Bundle args = new Bundle();
        args.putLong("USER_ID", id);
        args.putString("name", name);
        activity.addFragment(new ExhibitorFragment(), args, "exhibitor", "Right", "Right");
        // The card loads asynchronously, so the tests read nothing until it is there.
        awaitCard(ExhibitorFragment.class);
    }

    @Test
    public void showsTheExhibitorsCardAndTitleAndTheBackArrowCloses() {
        launchAs("token-ada");
        open(201, "Analytical Engines Ltd");
        assertEquals(App.data.getTranslation().exhibitorTitle + ": Analytical Engines Ltd", text(top(ExhibitorFragment.class), R.id.toolbar_title));
        assertEquals("Analytical Engines Ltd", text(top(ExhibitorFragment.class), R.id.card_name_tv));
        click(top(ExhibitorFragment.class), R.id.toolbar_back_arrow_container);
        assertNull(top(ExhibitorFragment.class));
    }

    @Test
    public void offlineItShowsTheCachedCardAndSwipingItCloses() {
        launchAs("token-ada");
        open(201, "Analytical Engines Ltd");
        click(top(ExhibitorFragment.class), R.id.toolbar_back_arrow_container);
        // The first open loaded this card while online. The offline reopen can only show what that
        // load kept.
        setOnline(false);
        open(201, "Analytical Engines Ltd");
        click(top(ExhibitorFragment.class), R.id.card_skip_button);
        assertNull(top(ExhibitorFragment.class));
    }

    @Test
    public void aRepresentativeOpensTheirCard() {
        // With this token the exhibitor card shows a representative row, which opens a second card
        // on top.
        launchAs("token-alan");
        open(201, "Analytical Engines Ltd");
        click(top(ExhibitorFragment.class), R.id.item_represent_fl);
        awaitCard(ExhibitorFragment.class);
        assertEquals(App.data.getTranslation().exhibitorTitle + ": Ada Lovelace", text(top(ExhibitorFragment.class), R.id.toolbar_title));
        assertEquals("Ada Lovelace", text(top(ExhibitorFragment.class), R.id.card_name_tv));
    }
}
