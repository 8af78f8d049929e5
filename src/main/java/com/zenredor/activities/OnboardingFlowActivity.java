package com.zenredor.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.eventbus.onboarding.MetadataLoadedEvent;
import com.zenredor.eventbus.onboarding.NextStepEvent;
import com.zenredor.eventbus.onboarding.OnboardingCompleteEvent;
import com.zenredor.fragments.GdprConsentFragment;
import com.zenredor.fragments.OnboardingMetadataFragment;
import com.zenredor.fragments.ProfileContactSharingFragment;
import com.zenredor.metadata.OnboardingMetadata;
import com.zenredor.networking.OnboardingMetadataEndpoint;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The onboarding: one step per active metadata question of the event, then the contact sharing
 * level, then the data consent. Each NextStepEvent shows the next step; the flow ends after the
 * last one or at OnboardingCompleteEvent. The profile opens it for the questions only.
 */
public class OnboardingFlowActivity extends BaseActivityNew {

    public static final String ARGS_SHOW_METADATA_ONLY = "ARGS_SHOW_METADATA_ONLY";
    public static final String ARGS_SHOW_CONTACT_SHARING = "ARGS_SHOW_CONTACT_SHARING";

    private final List<Fragment> steps = new ArrayList<>();
    private int currentStep = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_flow);
        EventBus.getDefault().register(this);
        showProgress();
        OnboardingMetadataEndpoint.getOnboardingMetadata();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        hideProgress();
        super.onDestroy();
    }

    @Subscribe
    public void onMetadataLoaded(MetadataLoadedEvent event) {
        if (currentStep >= 0) return;
        hideProgress();
        boolean metadataOnly = getIntent().getBooleanExtra(ARGS_SHOW_METADATA_ONLY, false);
        for (OnboardingMetadata metadata : App.data.getCachedOnboardingMetadata()) {
            if (!metadata.isActive()) continue;
            Bundle args = new Bundle();
            args.putInt(OnboardingMetadataFragment.ARGS_METADATA_ID, metadata.getId());
            args.putString(OnboardingMetadataFragment.ARGS_METADATA_NAME, metadata.getName());
            args.putBoolean(OnboardingMetadataFragment.ARGS_METADATA_IS_FREEFORM, metadata.isFreeForm());
            args.putBoolean(OnboardingMetadataFragment.ARGS_METADATA_IS_SINGLE_CHOICE, metadata.isSingleChoice());
            args.putBoolean(OnboardingMetadataFragment.ARGS_METADATA_IS_FREEFORM_ALLOWED, metadata.isFreeFormAllowed());
            Fragment fragment = new OnboardingMetadataFragment();
            fragment.setArguments(args);
            steps.add(fragment);
        }
        if (!metadataOnly && getIntent().getBooleanExtra(ARGS_SHOW_CONTACT_SHARING, true))
            steps.add(new ProfileContactSharingFragment());
        if (!metadataOnly)
            steps.add(new GdprConsentFragment());
        onNextStep(null);
    }

    @Subscribe
    public void onNextStep(NextStepEvent event) {
        currentStep++;
        if (currentStep >= steps.size()) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.onboarding_container, steps.get(currentStep))
                .commitAllowingStateLoss();
    }

    @Subscribe
    public void onOnboardingComplete(OnboardingCompleteEvent event) {
        finish();
    }
}
