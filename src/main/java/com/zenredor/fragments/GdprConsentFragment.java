/*
 * Shows a GDPR consent screen built from translated texts, including a consent description that a
 * client container can overwrite. HTML links in the texts become clickable spans that open an
 * in-app web view. The toggle state changes the look of the confirm button. Pressing the button
 * sends the toggle value through the API and, on a successful response, posts
 * OnboardingCompleteEvent for others to act on, with a progress bar replacing the button while the
 * request runs.
 */
package com.zenredor.fragments;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.eventbus.onboarding.OnboardingCompleteEvent;
import com.zenredor.util.FontContainer;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;
import com.zenredor.util.WebviewActivity;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.GdprConsentInfo;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GdprConsentFragment extends BaseFragmentNew {

    /**
     * Holds the single instance that getInstance hands out, created on the first call and kept in
     * a static field.
     */
    private static GdprConsentFragment instance;
    /**
     * Translation key template; for container id 42, setConsentText asks for
     * cid42GDPRConsentOverwrite.
     */
    private static final String CLIENT_GDPR_TEXT_KEY = "cid<container_id>GDPRConsentOverwrite";

    /**
     * Title view inside this screen's own content layout, separate from the base frame's top
     * toolbar.
     */
    @Bind (R.id.toolbar_title)
    TextView title;
    @Bind (R.id.toggle)
    ToggleButton toggle;
    @Bind (R.id.text)
    TextView text;
    @Bind (R.id.text_footer)
    TextView textFooter;
    @Bind (R.id.progress)
    ProgressBar progress;
    @Bind (R.id.text_consent)
    TextView textConsent;
    @Bind (R.id.start_networking_button)
    Button startNetworkingButton;

    public GdprConsentFragment() {
    }

    public static GdprConsentFragment getInstance() {
        if (instance == null) {
            instance = new GdprConsentFragment();
        }
        return instance;
    }

    /**
     * Replaces the base initResources without calling it, so this screen skips the offline check
     * at creation. It runs after binding in onCreateView, so all bound fields are set here.
     */
    @Override
    public void initResources(View view) {
        FontContainer.setFont(App.latoBold, title, startNetworkingButton);
        FontContainer.setFont(App.latoRegular, text, textConsent, textFooter);
        title.setText(App.data.getTranslation().dataConsentFormTitle);
        startNetworkingButton.setText(App.data.getTranslation().gdprConsentConfirmationButton);
        textConsent.setText(App.data.getTranslation().dataConsentFormButtonDescription);
        setConsentText();
        processAndSetText(App.data.getTranslation().dataConsentFormAgreeDescription, textFooter);

        // A key listener receives keys only while its view has focus, hence making the root
        // focusable in touch mode and requesting focus.
        parentView.setFocusableInTouchMode(true);
        parentView.requestFocus();
        // consume the back key so the consent screen cannot be left without confirming
        parentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return event.getAction() == KeyEvent.ACTION_DOWN &&
                        keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }


    /**
     * With a container id above zero, the container-specific text is used, and a missing or empty
     * translation falls back to the default description; an id of zero or less uses the default
     * directly.
     */
    private void setConsentText() {
        String text = App.data.getTranslation().dataConsentFormDescription;
        if (App.getCurrentContainerId() > 0) {
            String key = CLIENT_GDPR_TEXT_KEY.replace("<container_id>", String.valueOf(App.getCurrentContainerId()));
            text = App.data.getTranslation().getString(key);
            if (TextUtils.isEmpty(text)) {
                text = App.data.getTranslation().dataConsentFormDescription;
            }
        }
        processAndSetText(text, this.text);
    }

    /**
     * Order matters: the HTML text must be set before removeUrlSpansAndAddClicks reads it back,
     * and LinkMovementMethod is what routes taps to the clickable spans.
     */
    private void processAndSetText(String text, TextView textView) {
        Spanned textFormatted = UIUtils.fromHtml(text);
        textView.setText(textFormatted);
        textView.setLinkTextColor(Properties.getInstance().getGlobalColor());
        removeUrlSpansAndAddClicks(textView);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The web view gets the link's URL and, as its title, the visible text of the link.
     */
    private void openUrl(String url, String title) {
        Bundle b = new Bundle();
        b.putString("url", url);
        Intent webIntent = new Intent(getActivity(), WebviewActivity.class);
        b.putString("title", title);
        webIntent.putExtras(b);
        startActivity(webIntent);
    }

    @OnCheckedChanged (R.id.toggle)
    void onChecked(boolean isChecked) {
        if (isChecked) {
            startNetworkingButton.setBackgroundResource(R.drawable.shape_primary_cornered);
            UIUtils.setBackgroundDrawableGlobalTint(startNetworkingButton);
            UIUtils.setDrawableGlobalTint(((StateListDrawable) toggle.getBackground()).getCurrent());
        } else {
            startNetworkingButton.setBackgroundTintList(null);
            startNetworkingButton.setBackgroundResource(R.drawable.shape_greyish_purple_cornered);
        }
    }

    @OnClick (R.id.start_networking_button)
    public void startNetworking() {
        progress.setVisibility(View.VISIBLE);
        startNetworkingButton.setVisibility(View.GONE);
        RetrofitApi.getInstance().getApiInterface().putConsent(new GdprConsentInfo(toggle.isChecked()))
                .enqueue(new Callback<BaseModel>() {
                    @Override
                    public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                        progress.setVisibility(View.GONE);
                        startNetworkingButton.setVisibility(View.VISIBLE);
                        // An unsuccessful HTTP status only restores the button; no event and no
                        // error message follow.
                        if (response.isSuccessful()) {
                            EventBus.getDefault().post(new OnboardingCompleteEvent());
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseModel> call, Throwable t) {
                        progress.setVisibility(View.GONE);
                        startNetworkingButton.setVisibility(View.VISIBLE);
                        // Network or conversion failures go to the base error display.
                        showAndLogError(t);
                    }
                });
    }

    /**
     * Each URLSpan is replaced by a colour span and a clickable span over the same range. Example:
     * for <a href="u">terms</a>, the word terms is coloured, and a tap opens u with the title
     * terms.
     */
    private void removeUrlSpansAndAddClicks(TextView textView) {
        Spannable s = new SpannableString(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (final URLSpan span : spans) {
            final int start = s.getSpanStart(span);
            final int end = s.getSpanEnd(span);
            s.removeSpan(span);
            s.setSpan(new ForegroundColorSpan(Properties.getInstance().getGlobalColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openUrl(span.getURL(), s.subSequence(start, end).toString());
                }

                // The empty override leaves the paint untouched, so the link gets no underline or
                // link colour from ClickableSpan and shows only the ForegroundColorSpan colour.
                @Override
                public void updateDrawState(TextPaint ds) {

                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        textView.setText(s);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_gdpr_consent;
    }

    /**
     * This screen needs no setup on resume.
     */
    @Override
    public void setFragment() {

    }
}
