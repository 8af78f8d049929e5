/*
 * Shows a person's full profile and lets the user answer, or remove an existing connection.
 * initResources hides the answer buttons. setFragment fetches the user, then showUser fills the
 * views and calls loadConnection. That call decides whether the remove-handshake control and the
 * answer buttons appear. Any answer and dismiss listeners not set before attach are looked up in
 * onAttach on the fragment below this one. An answer goes to that listener and/or is stored
 * through SwipesEndpoint, and onDestroy tells the dismiss listener that the screen has closed.
 */
package com.zenredor.menu.profile.detailed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.eventbus.ConnectionToUserChangedEvent;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.networking.SwipesEndpoint;
import com.zenredor.util.FontContainer;
import com.zenredor.util.UIUtils;
import com.zenredor.util.controllers.ProfileViewController;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.BaseThingModel;
import com.zenredor.util.retrofit.models.Connection;
import com.zenredor.util.retrofit.models.User;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A person's full profile (args USER_ID, BUNDLE_SHOW_SWIPE_BUTTONS, FROM_SWIPE_SCREEN): picture,
 * name, headline, company, summary, the handshakes and communities in common, and removing our
 * connection. Its answer buttons go to the answer listener of the screen that opened it (the
 * deck answers its top card); without one, or unless opened from the deck, the answer is stored
 * here. The opener hears when it closes through DetailedProfileInterface.
 */
public class DetailedProfileFragment extends BaseFragmentNew implements ProfileViewController.DeleteMatchInterface {

    public interface DetailedProfileAnswerListener {
        void onAnswer(boolean answer);
    }

    public interface DetailedProfileInterface {
        void onDetailedProfileFragmentDismissed();
    }

    @Bind(R.id.detailed_profile_image_iv)
    ImageView imageIv;
    @Bind(R.id.detailed_profile_name_tv)
    TextView nameTv;
    @Bind(R.id.detailed_profile_headline_tv)
    TextView headlineTv;
    @Bind(R.id.detailed_profile_company_tv)
    TextView companyTv;
    @Bind(R.id.detailed_profile_summary_tv)
    TextView summaryTv;
    @Bind(R.id.detailed_profile_buttons_ll)
    View buttonsLl;
    @Bind(R.id.detailed_profile_skip_btn)
    Button skipBtn;
    @Bind(R.id.detailed_profile_interested_btn)
    Button interestedBtn;

    /**
     * Null until set or found in onAttach. If it is still null, an answer is stored by this
     * fragment.
     */
    private DetailedProfileAnswerListener answerListener;
    private DetailedProfileInterface profileInterface;
    /**
     * Set only in showUser, so it is null until the profile arrives.
     */
    private User user;

    public void setAnswerListener(DetailedProfileAnswerListener answerListener) {
        this.answerListener = answerListener;
    }

    public void setDetailedProfileInterface(DetailedProfileInterface profileInterface) {
        this.profileInterface = profileInterface;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Listeners not given are those of the screen below this one (or of a page inside it).
        List<Fragment> below = new ArrayList<>(getParentFragmentManager().getFragments());
        below.remove(this);
        Fragment opener = below.isEmpty() ? null : below.get(below.size() - 1);
        // Listeners given through the setters before attach are kept; only missing ones are looked
        // up.
        if (answerListener == null) {
            answerListener = find(opener, DetailedProfileAnswerListener.class);
        }
        if (profileInterface == null) {
            profileInterface = find(opener, DetailedProfileInterface.class);
        }
    }

    /**
     * Returns the fragment itself if it has the wanted type, and null for a null fragment, since
     * cast(null) gives null. Otherwise it searches the child fragments depth-first and returns the
     * first match. For example, an opener that hosts a page implementing the answer listener
     * yields that page.
     */
    private static <T> T find(Fragment fragment, Class<T> type) {
        if (fragment == null || type.isInstance(fragment)) {
            return type.cast(fragment);
        }
        // getChildFragmentManager throws when the fragment has no host, so unattached fragments
        // are not searched.
        if (fragment.getHost() != null) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_detailed_profile;
    }

    @Override
    public void initResources(View parentView) {
        super.initResources(parentView);
        ButterKnife.bind(this, parentView);
        skipBtn.setText(App.data.getTranslation().swipeScreenCardSkip);
        interestedBtn.setText(App.data.getTranslation().swipeScreenCardInterested);
        FontContainer.setFont(App.latoBold, nameTv, skipBtn, interestedBtn);
        FontContainer.setFont(App.latoRegular, headlineTv, companyTv, summaryTv);
        // Hidden until loadConnection knows the connection status.
        buttonsLl.setVisibility(View.GONE);
    }

    @Override
    public void setFragment() {
        RetrofitApi.getInstance().getApiInterface().getUser(App.getCurrentContainerId(), getArguments().getLong("USER_ID")).enqueue(new Callback<BaseThingModel>() {
            @Override
            public void onResponse(Call<BaseThingModel> call, Response<BaseThingModel> response) {
                // The view check stops a late answer from filling a destroyed layout.
                if (response.isSuccessful() && response.body() != null && getView() != null) {
                    showUser(response.body().data);
                } else if (getView() != null) {
                    showAndLogError(response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseThingModel> call, Throwable t) {
                if (getView() != null) {
                    showAndLogError(t);
                }
            }
        });
    }

    private void showUser(User user) {
        this.user = user;
        App.data.addOpenedUserToCache(user);
        nameTv.setText(user.getName());
        // Empty headline or company hides its row instead of leaving a blank line.
        setText(headlineTv, user.getHeadline());
        setText(companyTv, user.getCompanyName());
        summaryTv.setText(UIUtils.fromHtml(user.getSummary()));
        // No picture URL means the bundled placeholder is shown, still cropped to a circle.
        if (TextUtils.isEmpty(user.getPictureUrl())) {
            App.loadImage(imageIv, R.drawable.image_placeholder, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);
        } else {
            App.loadImage(imageIv, user.getPictureUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);
        }
        ProfileViewController.initConnections(getActivity(), user, parentView);
        ProfileViewController.initSkills(getActivity(), user, parentView);
        // Runs only after user is set, because the request needs the user's id.
        loadConnection();
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void loadConnection() {
        RetrofitApi.getInstance().getApiInterface().getConnectionToUser(user.getId()).enqueue(new Callback<BaseModel<Connection>>() {
            @Override
            public void onResponse(Call<BaseModel<Connection>> call, Response<BaseModel<Connection>> response) {
                // On failure, an error status or an empty answer, the answer buttons keep their
                // current visibility.
                if (getView() == null || !response.isSuccessful() || response.body() == null || response.body().data == null) {
                    return;
                }
                Connection.STATUS status = response.body().data.getStatus();
                user.setConnectionWithUser(response.body().data);
                ProfileViewController.initRemoveHandshakeButton(user, status, parentView, DetailedProfileFragment.this);
                // Buttons show only when the opener asked for them, the user can still be swiped
                // and the two are not connected. For example, flag true, canSwipe true and status
                // CONNECTED gives hidden.
                boolean answerable = getArguments().getBoolean("BUNDLE_SHOW_SWIPE_BUTTONS") && user.isCanSwipe()
                        && status != Connection.STATUS.CONNECTED;
                buttonsLl.setVisibility(answerable ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<BaseModel<Connection>> call, Throwable t) {
            }
        });
    }

    @Override
    public void onMatchDeleted() {
        // Other screens hear about the change through the event bus. The connection is then
        // reloaded so this screen redraws its controls for the new status.
        EventBus.getDefault().post(new ConnectionToUserChangedEvent());
        if (getView() != null) {
            loadConnection();
        }
    }

    @OnClick({R.id.detailed_profile_skip_btn, R.id.detailed_profile_interested_btn})
    void onAnswerClicked(View button) {
        // Skip gives false and interested gives true.
        boolean interested = button.getId() == R.id.detailed_profile_interested_btn;
        // The buttons become visible only after loadConnection, which runs after user is set, so
        // user is not null here.
        if (answerListener != null) {
            answerListener.onAnswer(interested);
        }
        // With a listener and FROM_SWIPE_SCREEN true, only the listener handles the answer. With a
        // listener and no flag, the listener is told and the swipe is also stored here. Without a
        // listener, the swipe is only stored here.
        if (answerListener == null || !getArguments().getBoolean("FROM_SWIPE_SCREEN")) {
            SwipesEndpoint.swipe(user.getId(), interested);
        }
        getMainFragmentActivity().popBackStack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs whenever the fragment is destroyed, whatever closed it.
        if (profileInterface != null) {
            profileInterface.onDetailedProfileFragmentDismissed();
        }
    }
}
