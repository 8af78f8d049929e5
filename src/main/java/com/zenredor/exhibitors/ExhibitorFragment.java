/*
 * Shows one user's profile card in a swipe-fling stack, with the name from the arguments in the
 * toolbar title. setFragment builds the adapter over the users list, sets up the stack, starts a
 * pulsing loading image and requests the user given by the USER_ID argument. On success the user
 * is appended and cached; on a no-internet failure the cached copy is shown instead. Swiping the
 * card either way removes it and, once the list is empty, pops the fragment, as the back arrow
 * does. Adapter callbacks open meeting creation, a nested ExhibitorFragment for a represented
 * user, or a web view for exhibitor links.
 */
package com.zenredor.exhibitors;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.menu.meetings.CreateMeetingFragment;
import com.zenredor.menu.swipe.SwipeMatchDialogFragment;
import com.zenredor.tutorial.TutorialActivity;
import com.zenredor.util.WebviewActivity;
import com.zenredor.util.adapters.ProfileCardLinkedAdapter;
import com.zenredor.util.retrofit.NoInternetException;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseThingModel;
import com.zenredor.util.retrofit.models.User;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExhibitorFragment extends BaseFragmentNew implements SwipeMatchDialogFragment.MatchDialogListener,SwipeFlingAdapterView.onFlingListener, SwipeFlingAdapterView.OnItemClickListener {
    public static final String TAG = TutorialActivity.class.getName();
    private ProfileCardLinkedAdapter adapter;

    @Bind(R.id.toolbar_back_arrow_container)
    LinearLayout toolbarBackArrowLl;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.activity_tutorial_loading_iv)
    ImageView activityTutorialLoadingIv;
    @Bind(R.id.activity_tutorial_sfav)
    SwipeFlingAdapterView activityTutorialSfav;

    private Animation pulse;

    /**
     * The adapter reads this list directly. Every change to it is followed by
     * notifyDataSetChanged.
     */
    ArrayList<User> users = new ArrayList<>();

    @Override
    public void initResources(View view) {
        ButterKnife.bind(this, view);
        // A missing "name" argument shows as the text "null", because of string concatenation.
        toolbarTitle.setText(App.data.getTranslation().exhibitorTitle+": "+getArguments().getString("name"));

    }

    @Override
    public void setFragment() {
        adapter = new ProfileCardLinkedAdapter(users, getActivity(), activityTutorialSfav, new ProfileCardLinkedAdapter.OnProfileCardLinkedListener() {
            @Override
            public void onChatPressed(User sender) {

            }

            @Override
            public void onRequestMeeting(User receiver, boolean reschedule, int meetingId) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", receiver);
                bundle.putBoolean("reschedule", reschedule);
                // Passes the reschedule flag and the meeting id on, so CreateMeetingFragment can
                // tell a new request from a reschedule.
                bundle.putInt("meeting_id", meetingId);
                getMainFragmentActivity().addFragment(new CreateMeetingFragment(), bundle, CreateMeetingFragment.class.getName(), "Right", "Left");
            }

            @Override
            public void onRepresentPressed(int userId, String userName) {
                ExhibitorFragment exhibitorFragment = new ExhibitorFragment();
                Bundle args = new Bundle();
                // The int id is stored as a long because getData reads USER_ID with getLong.
                args.putLong("USER_ID", userId);
                args.putString("name",userName);
                args.putBoolean("BUNDLE_SHOW_TOOLBAR", true);
                args.putBoolean("BUNDLE_ARTIFICIAL_MATCH", true);
                exhibitorFragment.setArguments(args);
                getMainFragmentActivity().addFragment(exhibitorFragment, args, ExhibitorFragment.class.getName(), "Right", "Right");
            }

            @Override
            public void onExtraInfoPressed(int type, String url) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                Intent webviewIntent = new Intent(getActivity(), WebviewActivity.class);
                // Types map to titles as 0 website, 1 Facebook, 2 Twitter, 3 LinkedIn. Any other
                // type gets no title, but the url is still passed.
                if (type == 0) {
                    bundle.putString("title", App.data.getTranslation().exhibitorLinksWebsite);
                }
                else if (type == 2) {
                    bundle.putString("title", App.data.getTranslation().exhibitorLinksTwitter);
                }
                else if (type == 1) {
                    bundle.putString("title", App.data.getTranslation().exhibitorLinksFacebook);
                }
                else if (type == 3) {
                    bundle.putString("title", App.data.getTranslation().exhibitorLinksLinkedIn);
                }
                webviewIntent.putExtras(bundle);
                startActivity(webviewIntent);
            }

            @Override
            public void onLinkedInPressed(User user) {

            }

            @Override
            public void onMorePressed(User user) {

            }
        });
        adapter.setCardType(1);
        // A missing "layout" argument passes null.
        adapter.setLayoutType(getArguments().getString("layout"));
        // set the listener and the adapter
        activityTutorialSfav.setMaxVisible(4);
        activityTutorialSfav.setMinStackInAdapter(4);
        activityTutorialSfav.setFlingListener(this);
        activityTutorialSfav.setOnItemClickListener(this);
        // Stores the stack's size in the global App fields after the first layout. The listener
        // then removes itself, so later layouts do not overwrite the values.
        activityTutorialSfav.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                App.FLING_VIEW_HEIGHT = activityTutorialSfav.getHeight();
                App.FLING_VIEW_WIDTH = activityTutorialSfav.getWidth();
                activityTutorialSfav.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Clears any stale child views before the adapter is attached.
        activityTutorialSfav.removeAllViewsInLayout();
        activityTutorialSfav.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        pulse = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);

        activityTutorialLoadingIv.setVisibility(View.VISIBLE);
        activityTutorialLoadingIv.startAnimation(pulse);

        getData();
    }

    private void getData() {
        // Without a logged-in user no request is made, and the loading image keeps pulsing.
        if (App.data.getUser() == null) {
            return;
        }

        RetrofitApi.getInstance().getApiInterface().getUser(App.data.getUser().getCurrentContainerId(), getArguments().getLong("USER_ID")).enqueue(new Callback<BaseThingModel>() {
            @Override
            public void onResponse(Call<BaseThingModel> call, Response<BaseThingModel> response) {
                if (!response.isSuccessful()) {
                    Log.e(TAG, response.message());
                    return;
                }
                // After onDestroyView the bound fields are nulled, so the image is touched only
                // while the view exists. The list and the cache are updated either way.
                if (getView() != null)
                    activityTutorialLoadingIv.setVisibility(View.GONE);
                // Each successful response appends one user, so every call of getData adds another
                // card.
                users.add(response.body().data);
                App.data.addOpenedUserToCache(response.body().data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<BaseThingModel> call, Throwable t) {
                Log.e(TAG, t.getMessage());
                if (t instanceof NoInternetException) {
                    // The cast narrows the id to the int that the cache lookup takes.
                    User user = App.data.getCachedUser((int) getArguments().getLong("USER_ID"));
                    if (user != null) {
                        // The cached user replaces any earlier entries, so exactly one card is
                        // shown.
                        users.clear();
                        users.add(user);
                        adapter.notifyDataSetChanged();
                    }
                }
                if (getView() != null)
                    activityTutorialLoadingIv.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onAdapterAboutToEmpty(int itemsInAdapter) {
    }

    @Override
    public void onScroll(float scrollProgressPercent) {
    }

    @Override
    public void onLeftCardExit(Object dataObject) {
        // Both swipe directions remove the card the same way. Removing the last card leaves this
        // screen.
        users.remove(dataObject);
        adapter.notifyDataSetChanged();
        if (users.size() == 0) {
            getMainFragmentActivity().popBackStack();
        }
    }

    @Override
    public void onRightCardExit(Object dataObject) {
        users.remove(dataObject);
        adapter.notifyDataSetChanged();
        if (users.size() == 0) {
            getMainFragmentActivity().popBackStack();
        }
    }

    @Override
    public void removeFirstObjectInAdapter() {
    }

    @Override
    public void onItemClicked(int itemPosition, Object dataObject) {
    }

    @Override
    public void onMatchDialogCancel(User user) {
    }

    @Override
    public void onMatchDialogMessage(User user) {
    }

    @Override
    public void onMatchDialogRequestMeeting(User user) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views. This is why the network callbacks check getView before
        // touching the loading image.
        ButterKnife.unbind(this);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_exhibitor;
    }

    @OnClick(R.id.toolbar_back_arrow_container)
    public void onViewClicked() {
        getMainFragmentActivity().popBackStack();
    }
}
