/*
 * Checks that the contact sharing screen preselects the level it was opened with and writes a
 * newly chosen level to the fake server. User 101's record and the serialized ContactSharingInfo
 * argument both start at "connection", so the checked radio button can be asserted before
 * switching to public and saving.
 */
package com.zenredor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.zenredor.AppTestBase;
import com.zenredor.R;
import com.zenredor.util.retrofit.models.ContactSharingInfo;

import org.junit.Test;

public class ProfileContactSharingFragmentTest extends AppTestBase {

    @Test
    public void chosenLevelIsSavedOnTheServer() {
        server.find("users", 101).addProperty("contact_sharing", "connection");
        launchAs("token-ada");
        ContactSharingInfo info = new ContactSharingInfo();
        info.setContact_sharing("connection");
        Bundle args = new Bundle();
        args.putSerializable(ProfileContactSharingFragment.ARGS_CONTACT_SHARING_INFO, info);
        activity.addFragment(new ProfileContactSharingFragment(), args, "sharing", "Right", "Right");
        idle();

        View root = activity.getSupportFragmentManager().findFragmentByTag("sharing").getView();
        assertTrue(((RadioButton) root.findViewById(R.id.sharing_connections)).isChecked());
        root.findViewById(R.id.sharing_public).performClick();
        root.findViewById(R.id.save_button).performClick();

        // The screen closing is the sign that the save finished; only then is the server record
        // read.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("sharing") == null);
        assertEquals("public", server.find("users", 101).get("contact_sharing").getAsString());
    }
}
