/*
 * Opens ProfileFragment as the More tab does and checks it against user 101 on the test server.
 * Typed edits reach the server after an idle pause, on save and on back, and a failed save gives
 * the button back. The photo row goes through camera or gallery and the crop activity to an
 * upload. Reason lists add and remove entries while the count on the profile follows, and other
 * rows open their screens or the onboarding questions. Helpers read views of the open fragment and
 * fields of the stored user record.
 */
package com.zenredor.menu.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.zenredor.App;
import com.zenredor.AppTestBase;
import com.zenredor.R;
import com.zenredor.activities.OnboardingFlowActivity;
import com.zenredor.fragments.ProfileContactSharingFragment;
import com.zenredor.fragments.ProfileQRCodeFragment;
import com.zenredor.menu.profile.reasons.EditReasonsListFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class ProfileFragmentTest extends AppTestBase {

    private ProfileFragment profile;

    /** My profile as the More tab opens it. */
    private void openProfile() {
        launchAs("token-ada");
        profile = new ProfileFragment();
        // Added under the More tab's tag. The wait for a count of "1" and a visible QR row means
        // the profile data has loaded.
        activity.addFragment(profile, null, "MoreFragment", "Right", "Right");
        await(() -> profile.getView() != null && "1".equals(text(R.id.profile_ltm_count_tv))
                && profile.getView().findViewById(R.id.qr_code_container).getVisibility() == View.VISIBLE);
    }

    private String text(int id) {
        return ((TextView) profile.getView().findViewById(id)).getText().toString();
    }

    private EditText field(int id) {
        return profile.getView().findViewById(id);
    }

    /**
     * Reads a field of user 101 as the server holds it now, so it shows only what the app has
     * sent.
     */
    private String saved(String key) {
        return server.find("users", 101).get(key).getAsString();
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().getFragments().get(activity.getSupportFragmentManager().getFragments().size() - 1);
    }

    @Test
    public void editsAreSavedAfterAPauseWithSaveAndOnBack() throws Exception {
        openProfile();
        assertEquals("Ada", field(R.id.profile_details_first_name_et).getText().toString());
        field(R.id.profile_details_headline_et).setText("Poet");
        Thread.sleep(1100); // the pause is checked on the wall clock
        // The sleep covers the wall-clock check, and advancing the main looper by 1600 ms runs the
        // posted delayed save; the autosave needs both.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        await(() -> "Poet".equals(saved("headline")));

        field(R.id.profile_details_jobtitle_et).setText("Countess");
        // The save button sends the job title at once, without waiting for a pause.
        profile.getView().findViewById(R.id.profile_btn).performClick();
        await(() -> "Countess".equals(saved("job_title")));

        // Re-enabled because the save click above was taken.
        enableButterKnifeClicks();
        field(R.id.profile_details_location_et).setText("Paris");
        // Back saves the pending location too; the name, never edited, keeps its stored value.
        profile.getView().findViewById(R.id.back_button).performClick();
        await(() -> "Paris".equals(saved("location")));
        assertEquals("Ada Lovelace", saved("name"));
    }

    @Test
    public void aSaveThatFailsGivesTheButtonBack() {
        openProfile();
        TextView save = profile.getView().findViewById(R.id.profile_btn);
        ConnectivityManager network = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the save cannot go out. After pending calls finish, the button
        // must be enabled again with its original label.
        shadowOf(network).setActiveNetworkInfo(null);
        save.performClick();
        finishCalls();
        assertTrue(save.isEnabled());
        assertEquals(App.data.getTranslation().editProfileSaveButton, save.getText().toString());
    }

    @Test
    public void eachRemovedRecommendationReloadsTheProfileOnce() {
        openProfile();
        // Two successive broadcasts must cause equal reload counts, so handling one broadcast adds
        // no further listeners.
        assertEquals(reloadsOnARemovedRecommendation(), reloadsOnARemovedRecommendation());
    }

    /** The profiles' reloads on a removed recommendation (profiles left open by earlier tests reload too). */
    private long reloadsOnARemovedRecommendation() {
        return requestsOnBroadcast("BROADCAST_RECOMMENDATION_LIST_DELTE", ".*me/reasons/interested_in");
    }

    @Test
    public void aCancelledCameraCropsNothing() {
        openProfile();
        // A fake ResolveInfo gives ACTION_IMAGE_CAPTURE an activity to resolve to, and the camera
        // permission is granted, so the camera path is not stopped by a missing app or permission.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        profile.getView().findViewById(R.id.profile_image_fl).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ShadowActivity.IntentForResult shot;
        // Other started-for-result intents are skipped until the capture intent, which this loop
        // expects to find queued.
        do {
            shot = shadowOf(activity).getNextStartedActivityForResult();
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(shot.intent.getAction()));
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        idle();
        // Drains whatever else was started after the cancel; none of it may be a crop request.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(UCrop.REQUEST_CROP, next.requestCode);
        }
    }

    @Test
    public void aPictureFromTheGalleryIsCroppedAndUploaded() throws Exception {
        openProfile();
        // Writes a 40 by 30 PNG into the cache dir to stand as the picked image.
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        profile.getView().findViewById(R.id.profile_image_fl).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.intent.getAction());
        // The gallery result returns the file's Uri, which must lead to a crop request.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The real UCropActivity runs on the crop intent and must finish with RESULT_OK; its
        // result intent is handed back to the app.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // The upload must appear on the server record and as a PATCH to /1/me.
        await(() -> server.find("users", 101).has("picture_uploads"));
        assertTrue(server.received.stream().anyMatch(r -> r.method.equals("PATCH") && r.path.equals("/1/me")));
    }

    @Test
    public void reasonsShowTheirCountsAndAreAddedAndRemovedInTheirList() {
        openProfile();
        // The list starts with 2 reasons, matching the count shown on the profile.
        assertEquals("2", text(R.id.profile_interested_in_count_tv));
        profile.getView().findViewById(R.id.profile_interested_in_fl).performClick();
        idle();
        EditReasonsListFragment reasons = (EditReasonsListFragment) top();
        RecyclerView list = reasons.getView().findViewById(R.id.reasons_rv);
        assertEquals(2, list.getAdapter().getItemCount());

        reasons.getView().findViewById(R.id.reasons_add_btn).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.dialog_name_edit_text)).setText("Chess");
        // Confirming adds the reason; both the list and the profile count must reach 3.
        add.findViewById(R.id.dialog_nalert_right_btn).performClick();
        await(() -> list.getAdapter().getItemCount() == 3 && "3".equals(text(R.id.profile_interested_in_count_tv)));

        // Layout creates the list's child views so the first row's remove icon can be clicked;
        // afterwards the first remaining reason on the server is Compilers.
        list.measure(0, 0);
        list.layout(0, 0, 320, 400);
        list.getChildAt(0).findViewById(R.id.item_reason_remove_iv).performClick();
        await(() -> list.getAdapter().getItemCount() == 2 && "2".equals(text(R.id.profile_interested_in_count_tv)));
        assertEquals("Compilers", server.find("users", 101).getAsJsonArray("interested_in").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void contactSharingQrCodeQuestionsAndSettingsOpenTheirScreens() throws Exception {
        openProfile();
        // Waits for the sharing label and the metadata section before clicking, so the rows are
        // bound.
        await(() -> App.data.getTranslation().sharingPublic.equals(text(R.id.contact_sharing_value))
                && profile.getView().findViewById(R.id.profile_metadata_container).getVisibility() == View.VISIBLE);
        int[] rows = {R.id.contact_sharing_container, R.id.qr_code_container, R.id.profile_settings_btn};
        Class<?>[] screens = {ProfileContactSharingFragment.class, ProfileQRCodeFragment.class, SettingsFragment.class};
        for (int i = 0; i < rows.length; i++) {
            profile.getView().findViewById(rows[i]).performClick();
            idle();
            assertEquals(screens[i], top().getClass());
            activity.onBackPressed();
            idle();
            enableButterKnifeClicks();
        }
        // The metadata button starts OnboardingFlowActivity with the metadata-only flag set.
        profile.getView().findViewById(R.id.profile_change_metadata_button).performClick();
        Intent questions = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnboardingFlowActivity.class.getName(), questions.getComponent().getClassName());
        assertTrue(questions.getBooleanExtra("ARGS_SHOW_METADATA_ONLY", false));
    }
}
