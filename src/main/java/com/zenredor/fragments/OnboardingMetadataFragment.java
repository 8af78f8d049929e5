/*
 * Runs one onboarding step where the user picks or types values for a single metadata field chosen
 * by the fragment arguments. Loading is driven by EventBus: loadData asks the endpoint for the
 * field's options, onMetadataLoaded then asks for the user's saved values, and each handler
 * rebuilds the screen through refreshUI. Two lists hold the state: tapping an available value adds
 * it to selectedMetadataValues, tapping a selected value removes it, and the add button appends
 * typed text. Next sends the selected strings, or a delete when there are none.
 * UserMetadataSavedEvent then posts NextStepEvent, and ApiCallFailedEvent restores the button.
 */
package com.zenredor.fragments;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.activities.BaseActivityNew;
import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.onboarding.MetadataValuesLoadedEvent;
import com.zenredor.eventbus.onboarding.NextStepEvent;
import com.zenredor.eventbus.onboarding.UserMetadataSavedEvent;
import com.zenredor.eventbus.onboarding.UserMetadataValuesLoadedEvent;
import com.zenredor.metadata.OnboardingMetadataValue;
import com.zenredor.networking.OnboardingMetadataEndpoint;
import com.zenredor.util.FontContainer;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OnboardingMetadataFragment extends BaseFragmentNew {
    public static final String ARGS_METADATA_ID = "ARGS_METADATA_ID";
    public static final String ARGS_METADATA_NAME = "ARGS_METADATA_NAME";
    public static final String ARGS_METADATA_IS_FREEFORM = "ARGS_METADATA_IS_FREEFORM";
    public static final String ARGS_METADATA_IS_SINGLE_CHOICE = "ARGS_METADATA_IS_SINGLE_CHOICE";
    public static final String ARGS_METADATA_IS_FREEFORM_ALLOWED = "ARGS_METADATA_IS_FREEFORM_ALLOWED";

    @Bind(R.id.metadata_title) TextView title;
    @Bind(R.id.metadata_options_title) TextView optionsTitle;
    @Bind(R.id.available_values_container) ViewGroup availableValuesContainer;
    @Bind(R.id.selected_values_container) ViewGroup selectedValuesContainer;
    @Bind(R.id.empty_text) TextView emptyText;
    @Bind(R.id.freeform_container) ViewGroup freeformContainer;
    @Bind(R.id.freeform_edit) EditText freeformEdit;
    @Bind(R.id.add_button) TextView addButton;
    @Bind(R.id.next_button_container) ViewGroup nextButtonContainer;
    @Bind(R.id.next_button) Button nextButton;
    @Bind(R.id.progress) ProgressBar progressBar;

    private int metadataId;
    private String metadataName;
    private List<OnboardingMetadataValue> availableMetadataValues = new ArrayList<>();
    private List<OnboardingMetadataValue> selectedMetadataValues = new ArrayList<>();
    /**
     * The initial true is always overwritten in initResources, where a missing argument gives
     * false.
     */
    private boolean isFreeForm = true;
    private boolean isFreeFormAllowed;
    /**
     * Set by every add or remove. It lets Next stay enabled after the user clears all values, so
     * an empty selection can be saved as a delete.
     */
    private boolean isUserChanged = false;
    private boolean isSingleChoice = false;

    private LayoutInflater layoutInflater;

    @Override
    public void initResources(View view) {
        FontContainer.setFont(App.latoBold, title, optionsTitle, addButton, nextButton);
        FontContainer.setFont(App.latoRegular, emptyText);

        // Requires an arguments Bundle. Missing keys give 0 for the id, null for the name and
        // false for each flag.
        metadataId = getArguments().getInt(ARGS_METADATA_ID);
        metadataName = getArguments().getString(ARGS_METADATA_NAME);
        isFreeForm = getArguments().getBoolean(ARGS_METADATA_IS_FREEFORM);
        isSingleChoice = getArguments().getBoolean(ARGS_METADATA_IS_SINGLE_CHOICE, false); 
        isFreeFormAllowed = getArguments().getBoolean(ARGS_METADATA_IS_FREEFORM_ALLOWED, false);
        layoutInflater = LayoutInflater.from(getContext());

        optionsTitle.setText(App.data.getTranslation().onboardingMetadataOptionsText);
        addButton.setText(App.data.getTranslation().utilAdd);
        nextButton.setText(App.data.getTranslation().apptourNext);
        emptyText.setText(App.data.getTranslation().onboardingMetadataPlaceholder);

        loadData();
        updateTitle();
    }

    /**
     * The four flag combinations each pick one translated suffix, appended after a space. For
     * example, isFreeForm false and isSingleChoice true gives the name followed by the
     * Singlechoice text.
     */
    private void updateTitle() {
        if (isFreeForm && isSingleChoice) {
            title.setText(metadataName + " " + App.data.getTranslation().Singlevaluefreeform);
        } else if (isFreeForm && !isSingleChoice) {
            title.setText(metadataName + " " + App.data.getTranslation().Multivaluefreeform);
        } else if (!isFreeForm && !isSingleChoice) {
            title.setText(metadataName + " " + App.data.getTranslation().Multichoice);
        } else if (!isFreeForm && isSingleChoice) {
            title.setText(metadataName + " " + App.data.getTranslation().Singlechoice);
        }
    }

    /**
     * Results arrive as events, not return values. The progress shown here is hidden in
     * onUserMetadataValuesLoaded or onAPIError.
     */
    private void loadData() {
        ((BaseActivityNew) getActivity()).showProgress();
        OnboardingMetadataEndpoint.getMetadataValues(metadataId);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_onboarding_metadata;
    }

    @Override
    public void setFragment() {

    }

    @Subscribe
    public void onMetadataLoaded(MetadataValuesLoadedEvent event) {
        // Reads the options from App.data, not from the event. When there are no options and
        // typing is not allowed, the step is skipped with NextStepEvent. The saved values are
        // still requested and the UI is still refreshed.
        availableMetadataValues = App.data.getMetadataValues(metadataId);
        if (availableMetadataValues.isEmpty() && !isFreeForm && !isFreeFormAllowed)
            EventBus.getDefault().post(new NextStepEvent());

        OnboardingMetadataEndpoint.getUserMetadataValues(metadataId);

        refreshUI();
    }

    @Subscribe
    public void onUserMetadataValuesLoaded(UserMetadataValuesLoadedEvent event) {
        ((BaseActivityNew) getActivity()).hideProgress();
        // Progress is hidden before this check, so a null result still clears the spinner but
        // leaves the current selection untouched.
        if (event.getMetadataValues() == null)
            return;

        selectedMetadataValues.clear();
        // Saved strings are wrapped with the same constructor arguments as typed values in
        // onAddClicked, replacing any earlier selection.
        for (String value : event.getMetadataValues())
            selectedMetadataValues.add(new OnboardingMetadataValue(-1, 1, value));

        refreshUI();
    }

    /**
     * Rebuilds both containers from scratch on each call. Options already selected are skipped, so
     * a value appears in only one container. That check depends on OnboardingMetadataValue's
     * equals.
     */
    private void refreshUI() {
        if (isFreeForm || isFreeFormAllowed)
            freeformContainer.setVisibility(View.VISIBLE);
        else
            freeformContainer.setVisibility(View.GONE);

        if (availableMetadataValues.isEmpty()) {
            optionsTitle.setVisibility(View.GONE);
            availableValuesContainer.setVisibility(View.GONE);
        } else {
            optionsTitle.setVisibility(View.VISIBLE);
            availableValuesContainer.setVisibility(View.VISIBLE);
        }

        // The placeholder appears only when nothing is selected and typing is not possible.
        emptyText.setVisibility(selectedMetadataValues.isEmpty() && (!isFreeFormAllowed && !isFreeForm) ? View.VISIBLE : View.GONE);

        availableValuesContainer.removeAllViews();
        selectedValuesContainer.removeAllViews();
        for (OnboardingMetadataValue availableMetadataValue : availableMetadataValues) {
            if (selectedMetadataValues.contains(availableMetadataValue))
                continue;

            addValueToUI(availableMetadataValue);
        }

        for (OnboardingMetadataValue selectedValue : selectedMetadataValues) {
            addSelectedValueToUI(selectedValue);
        }

        updateNextButton();
        updateAddButton();
        updateTextInput();
    }

    private void updateTextInput() {
        // Only single-choice fields limit input; once one value is chosen, typing is disabled
        // until it is removed. Multi-choice fields are left as they are.
        if (isSingleChoice) {
            freeformEdit.setEnabled(selectedMetadataValues.isEmpty());
        }
    }

    private void updateAddButton() {
        if (isSingleChoice) {
            if (selectedMetadataValues.isEmpty())
                enableAddButton();
            else
                disableAddButton();
        }
    }

    private void updateNextButton() {
        // Next is disabled only while the selection is empty and the user has not yet changed
        // anything.
        if (selectedMetadataValues.isEmpty() && !isUserChanged)
            disableNextButton();
        else
            enableNextButton();
    }

    private void enableAddButton() {
        addButton.setEnabled(true);
        addButton.setTextColor(Properties.getInstance().getGlobalColor());
    }
    
    private void disableAddButton() {
        addButton.setEnabled(false);
        addButton.setTextColor(Color.GRAY);
    }

    View.OnClickListener metadataAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            OnboardingMetadataValue value = (OnboardingMetadataValue) view.getTag();
            if (value == null) return;

            // Clearing first makes a tap replace the current value instead of adding a second one.
            if (isSingleChoice) //clear all selected values if we have single choice options and we clicked any 
                selectedMetadataValues.clear();

            selectedMetadataValues.add(value);

            isUserChanged = true;
            refreshUI();
        }
    };
    
    View.OnClickListener metadataRemoveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            OnboardingMetadataValue value = (OnboardingMetadataValue) view.getTag();
            if (value == null) return;

            selectedMetadataValues.remove(value);
            // A removed value becomes a tappable option only when options exist, typing is allowed
            // and it is not already listed. With no options, a removed typed value just
            // disappears.
            if (!availableMetadataValues.isEmpty() && (isFreeForm || isFreeFormAllowed) && !availableMetadataValues.contains(value))
                availableMetadataValues.add(value);

            isUserChanged = true;
            refreshUI();
        }
    };

    private void addValueToUI(OnboardingMetadataValue value) {
        // Null or blank options are not shown. Selected values have no such check.
        if (value.getValue() == null || TextUtils.isEmpty(value.getValue().trim()))
            return;

        View item = layoutInflater.inflate(R.layout.layout_metadata_value, null);
        TextView textView = item.findViewById(android.R.id.text1);
        FontContainer.setFont(App.latoBold, textView);

        textView.setText(value.getValue());
        item.setTag(value);
        item.setOnClickListener(metadataAddClickListener);

        availableValuesContainer.addView(item);
    }

    private void addSelectedValueToUI(OnboardingMetadataValue value) {
        View item = layoutInflater.inflate(R.layout.layout_metadata_selected_item, null);
        TextView textView = item.findViewById(android.R.id.text1);
        FontContainer.setFont(App.latoBold, textView);

        textView.setText(value.getValue());
        item.setTag(value);
        UIUtils.setBackgroundDrawableGlobalTint(item);
        item.setOnClickListener(metadataRemoveClickListener);

        selectedValuesContainer.addView(item);
    }

    private void enableNextButton() {
        nextButton.setVisibility(View.VISIBLE);
        
        nextButton.setEnabled(true);
        nextButton.setBackgroundResource(R.drawable.shape_primary_cornered);
        UIUtils.setBackgroundDrawableGlobalTint(nextButton);
        nextButtonContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        UIUtils.setBackgroundDrawableGlobalTint(nextButton);
    }
    
    /**
     * The progress bar takes the place of Next while the save runs. onAPIError restores the button
     * through updateNextButton.
     */
    private void showProgressOnNextButton() {
        nextButton.setVisibility(View.GONE);
        
        nextButtonContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void disableNextButton() {
        nextButton.setVisibility(View.VISIBLE);
        
        nextButton.setEnabled(false);
        nextButtonContainer.setVisibility(View.VISIBLE);
        // The tint list is cleared so the grey drawable is not recoloured by the tint applied in
        // enableNextButton.
        nextButton.setBackgroundTintList(null);
        nextButton.setBackgroundResource(R.drawable.shape_greyish_purple_cornered);
    }

    @OnClick(R.id.add_button)
    public void onAddClicked() {
        // Empty or blank input is ignored. The stored value is trimmed.
        if (TextUtils.isEmpty(freeformEdit.getText().toString().trim()))
            return;

        // Duplicates are not checked, so the same text can be added more than once.
        OnboardingMetadataValue value = new OnboardingMetadataValue(-1, 1, freeformEdit.getText().toString().trim());
        selectedMetadataValues.add(value);
        freeformEdit.setText("");

        ((BaseActivityNew) getActivity()).hideKeyboard();

        isUserChanged = true;
        refreshUI();
    }

    @OnClick(R.id.next_button)
    public void onNextClicked() {
        showProgressOnNextButton();
        
        List<String> values = new ArrayList<>();
        for (OnboardingMetadataValue metadataValue : selectedMetadataValues) {
            values.add(metadataValue.getValue());
        }
        
        // An empty selection, which can only be sent after a user change, deletes the saved values
        // instead of saving an empty list.
        if (values.isEmpty())
            OnboardingMetadataEndpoint.deleteUserMetadataValues(metadataId);
        else
            OnboardingMetadataEndpoint.setUserMetadataValues(metadataId, values, isSingleChoice);
    }

    @Subscribe
    public void onUserMetadataSaved(UserMetadataSavedEvent event) {
        // The step advances only after the save is confirmed, not when Next is tapped.
        EventBus.getDefault().post(new NextStepEvent());
    }

    @Subscribe
    public void onAPIError(ApiCallFailedEvent event) {
        ((BaseActivityNew) getActivity()).hideProgress();
        // Puts the Next button back to the state implied by the current selection and
        // isUserChanged.
        updateNextButton();
    }
}
