/*
 * Checks the badge scanner screen with a code typed by hand. An unknown code only shows a
 * not-found toast. A known code finishes the screen, toasts the scanned person's name and adds
 * their id 206 to user 101's scanned list on the test server.
 */
package com.zenredor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonPrimitive;
import com.zenredor.AppTestBase;
import com.zenredor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BarcodeScanPDF417ActivityTest extends AppTestBase {

    @Test
    public void aScannedBadgeJoinsMyScannedListAndAnUnknownOneIsSaid() {
        launchAs("token-ada");
        BarcodeScanPDF417Activity scanner = Robolectric.buildActivity(BarcodeScanPDF417Activity.class).setup().get();
        EditText code = scanner.findViewById(R.id.barcode_scan_code_et);
        code.setText("Z7-999");
        scanner.findViewById(R.id.barcode_scan_btn).performClick();
        // The lookup is asynchronous, so any toast at all marks the reply before its text is
        // compared.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(scanner.getString(R.string.swipe_more_badge_not_found), ShadowToast.getTextOfLatestToast());

        code.setText("Z7-206");
        scanner.findViewById(R.id.barcode_scan_btn).performClick();
        // A known badge closes the scanner, so isFinishing marks the end of the save.
        await(scanner::isFinishing);
        assertEquals("Frank Ford", ShadowToast.getTextOfLatestToast());
        assertTrue(server.find("users", 101).getAsJsonArray("scanned").contains(new JsonPrimitive(206)));
    }
}
