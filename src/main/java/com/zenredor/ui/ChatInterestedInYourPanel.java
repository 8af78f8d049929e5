/*
 * Shows a prompt above a chat to answer a user who has already said yes, built from a layout with
 * translated labels. setUser must be called first: it stores the user that answer later reads and
 * decides visibility. Pressing Interested or Skip hides the buttons and posts the answer directly.
 * The panel does not subscribe to the resulting events, so the chat must react to them by calling
 * showConnected, showSkipped, showCallFailed or hideAnimated.
 */
package com.zenredor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.swipe.SwipeSuccessfulEvent;
import com.zenredor.util.FontContainer;
import com.zenredor.util.UIUtils;
import com.zenredor.util.model.Translation;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.Answer;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.User;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Above a conversation: "interested in you" for a user who said yes to me and awaits my answer,
 * with Interested and Skip. The answer is posted as a swipe; the result comes back as
 * SwipeSuccessfulEvent, or ApiCallFailedEvent tagged TAG_POST_SWIPE, and the chat calls
 * showConnected / showSkipped / showCallFailed. Hidden for anyone else.
 */
public class ChatInterestedInYourPanel extends LinearLayout {

    /**
     * Failures from this panel carry this tag so subscribers can tell them apart from untagged
     * ApiCallFailedEvents.
     */
    public static final String TAG_POST_SWIPE = "TAG_POST_SWIPE";

    private final TextView titleTv;
    private final TextView statusTv;
    /**
     * The container of both buttons; hidden while an answer is pending and after a result arrives.
     */
    private final View buttons;
    /**
     * Set by setUser and read when a button is pressed, so it must be non-null by then.
     */
    private User user;

    public ChatInterestedInYourPanel(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_chat_interested_panel, this, true);
        titleTv = findViewById(R.id.panel_title_tv);
        statusTv = findViewById(R.id.panel_status_tv);
        buttons = findViewById(R.id.panel_buttons);
        Button interested = findViewById(R.id.panel_interested_btn);
        Button skip = findViewById(R.id.panel_skip_btn);
        Translation t = App.data.getTranslation();
        interested.setText(t.swipeScreenCardInterested);
        skip.setText(t.swipeScreenCardSkip);
        FontContainer.setFont(App.latoBold, titleTv, interested, skip);
        FontContainer.setFont(App.latoRegular, statusTv);
        interested.setOnClickListener(v -> answer(true));
        skip.setOnClickListener(v -> answer(false));
    }

    public void setUser(User user) {
        this.user = user;
        // Only getDidAnswerYes() == 1 shows the panel; a null user or any other value hides it.
        if (user == null || user.getDidAnswerYes() != 1) {
            setVisibility(GONE);
            return;
        }
        titleTv.setText(user.getName() + " - " + App.data.getTranslation().homeInterestedInYou);
        setVisibility(VISIBLE);
    }

    private void answer(final boolean interested) {
        // Hiding the buttons first stops a second answer from being sent while this one is
        // pending.
        buttons.setVisibility(GONE);
        RetrofitApi.getInstance().getApiInterface().postAnswer(App.getCurrentContainerId(), interested ? "yes" : "no", user.getId())
                .enqueue(new Callback<BaseModel<Answer>>() {
                    @Override
                    public void onResponse(Call<BaseModel<Answer>> call, Response<BaseModel<Answer>> response) {
                        // The event carries the id and choice from the request; the response body
                        // is not read.
                        EventBus.getDefault().post(response.isSuccessful() ? new SwipeSuccessfulEvent(user.getId(), interested)
                                : new ApiCallFailedEvent(TAG_POST_SWIPE));
                    }

                    @Override
                    public void onFailure(Call<BaseModel<Answer>> call, Throwable t) {
                        EventBus.getDefault().post(new ApiCallFailedEvent(TAG_POST_SWIPE));
                    }
                });
    }

    private void showStatus(String text) {
        buttons.setVisibility(GONE);
        statusTv.setText(text);
        statusTv.setVisibility(VISIBLE);
    }

    public void showConnected() {
        showStatus(App.data.getTranslation().connectionStatusInterested);
    }

    public void showSkipped() {
        showStatus(App.data.getTranslation().connectionStatusSkipped);
    }

    /** Tells of the failure and offers the buttons again. */
    public void showCallFailed() {
        showStatus(App.data.getTranslation().errorConnectionAlertText);
        // showStatus hid the buttons, so they are shown again here to let the user retry.
        buttons.setVisibility(VISIBLE);
    }

    /** Slides up out of sight, then leaves no space. */
    public void hideAnimated() {
        // Moves up 88 dp over 500 ms; setting GONE at the end frees the layout space that a
        // translation alone would keep.
        animate().translationY(-UIUtils.dpToPx(88)).setDuration(500).withEndAction(() -> setVisibility(GONE)).start();
    }
}
