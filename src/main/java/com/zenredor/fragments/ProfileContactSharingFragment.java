/*
 * Lets the user pick one of three contact sharing levels with radio buttons, then saves the choice
 * through OnboardingMetadataEndpoint. The starting level comes from the ARGS_CONTACT_SHARING_INFO
 * argument or, when that is absent, from a server load answered by
 * ContactSharingInfoReceivedEvent. Saving swaps the button for a progress bar until
 * ContactSharingInfoSavedEvent or ApiCallFailedEvent arrives on the event bus. After a successful
 * save, the screen closes when it sits in MainFragmentActivity and otherwise posts NextStepEvent.
 */
package com.zenredor.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.onboarding.ContactSharingInfoReceivedEvent;
import com.zenredor.eventbus.onboarding.ContactSharingInfoSavedEvent;
import com.zenredor.eventbus.onboarding.NextStepEvent;
import com.zenredor.networking.OnboardingMetadataEndpoint;
import com.zenredor.util.FontContainer;
import com.zenredor.util.UIUtils;
import com.zenredor.util.retrofit.models.ContactSharingInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Who sees the user's contact details: only the user, their connections, or everyone. Opened from
 * the profile with the current level in ARGS_CONTACT_SHARING_INFO (closes after saving), or as a
 * step of the onboarding flow (loads the level; goes on after saving).
 */
public class ProfileContactSharingFragment extends BaseFragmentNew {
    public static final String ARGS_CONTACT_SHARING_INFO = "ARGS_CONTACT_SHARING_INFO";

    @Bind(R.id.contact_sharing_title) TextView title;
    @Bind(R.id.contact_sharing_description) TextView description;
    @Bind(R.id.contact_sharing_group) RadioGroup sharingGroup;
    @Bind(R.id.sharing_private) RadioButton sharingPrivate;
    @Bind(R.id.sharing_connections) RadioButton sharingConnections;
    @Bind(R.id.sharing_public) RadioButton sharingPublic;
    @Bind(R.id.save_button) Button saveButton;
    @Bind(R.id.progress) ProgressBar progress;

    @Override
    public void initResources(View view) {
        super.initResources(view);
        FontContainer.setFont(App.latoBold, title, saveButton);
        FontContainer.setFont(App.latoRegular, description, sharingPrivate, sharingConnections, sharingPublic);
        title.setText(App.data.getTranslation().contactDetailsAndVisibilityHeaderMobile);
        description.setText(App.data.getTranslation().contactDetailsExplanationMobile);
        sharingPrivate.setText(App.data.getTranslation().sharingPrivate);
        sharingConnections.setText(App.data.getTranslation().sharingConnections);
        sharingPublic.setText(App.data.getTranslation().sharingPublic);
        saveButton.setText(App.data.getTranslation().editProfileSaveButton);
        UIUtils.setBackgroundDrawableGlobalTint(saveButton);

        // Null arguments and a missing entry both lead to loading the level from the server
        // instead.
        ContactSharingInfo info = getArguments() == null ? null : (ContactSharingInfo) getArguments().getSerializable(ARGS_CONTACT_SHARING_INFO);
        if (info != null)
            showSharing(info);
        else
            OnboardingMetadataEndpoint.getContactSharingInfo();
    }

    private void showSharing(ContactSharingInfo info) {
        // Checking through the group selects one radio button and clears the others. A value that
        // matches no case leaves the current state as it is.
        switch (info.getContactSharingValue()) {
            case PRIVATE: sharingGroup.check(R.id.sharing_private);
                break;
            case CONNECTIONS_ONLY: sharingGroup.check(R.id.sharing_connections);
                break;
            case PUBLIC: sharingGroup.check(R.id.sharing_public);
                break;
        }
    }

    @Subscribe
    public void onContactSharingInfoReceived(ContactSharingInfoReceivedEvent event) {
        // A missing response, or one without a sharing value, is ignored and leaves whatever is
        // checked.
        if (event.getContactSharingInfo() != null && event.getContactSharingInfo().getContact_sharing() != null)
            showSharing(event.getContactSharingInfo());
    }

    @OnClick(R.id.save_button)
    public void onSaveClicked() {
        ContactSharingInfo.CONTACT_SHARING sharing;
        // If nothing is checked, the method returns before touching any view, so no request is
        // sent and the button stays usable.
        if (sharingGroup.getCheckedRadioButtonId() == R.id.sharing_private)
            sharing = ContactSharingInfo.CONTACT_SHARING.PRIVATE;
        else if (sharingGroup.getCheckedRadioButtonId() == R.id.sharing_connections)
            sharing = ContactSharingInfo.CONTACT_SHARING.CONNECTIONS_ONLY;
        else if (sharingGroup.getCheckedRadioButtonId() == R.id.sharing_public)
            sharing = ContactSharingInfo.CONTACT_SHARING.PUBLIC;
        else
            return;

        // The button stays hidden while the request runs, so it cannot be pressed twice.
        // onAPIError brings it back.
        saveButton.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        OnboardingMetadataEndpoint.setContactSharingInfo(sharing);
    }

    @Subscribe
    public void onContactSharingInfoSaved(ContactSharingInfoSavedEvent event) {
        // Within MainFragmentActivity the screen just closes. In any other activity, the
        // onboarding flow is told to show its next step.
        if (getActivity() instanceof MainFragmentActivity)
            popActivityBackStack();
        else
            EventBus.getDefault().post(new NextStepEvent());
    }

    @Subscribe
    public void onAPIError(ApiCallFailedEvent event) {
        // Any ApiCallFailedEvent restores the save button, because the event's tag is not checked.
        saveButton.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_profile_contact_sharing;
    }

    @Override
    public void setFragment() {

    }
}
