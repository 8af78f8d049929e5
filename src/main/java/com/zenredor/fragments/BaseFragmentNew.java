/*
 * Base for fragments whose layout sits inside a shared frame. onCreateView inflates that frame,
 * nests the subclass's content layout in its container, binds the views of both, sets up the
 * optional top toolbar and then calls initResources. The toolbar options come from the arguments
 * or saved state, which onCreate reads before the view is built. Between onStart and onStop the
 * fragment is on the default EventBus, and connectivity events drive an offline banner that turns
 * to an online colour, stays, fades and hides itself. It also tracks resume state, shows or hides
 * the keyboard, turns HTTP error bodies into messages and passes a retry result from the
 * no-connection screen to onNetworkRetry.
 */
package com.zenredor.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.activities.NoConnectionActivity;
import com.zenredor.eventbus.ConnectivityEvent;
import com.zenredor.eventbus.SessionChangedEvent;
import com.zenredor.util.FontContainer;
import com.zenredor.util.NetworkUtils;
import com.zenredor.util.UIUtils;
import com.zenredor.util.retrofit.postmodels.PostHttpException;
import com.zenredor.util.widgets.ErrorUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.adapter.rxjava.HttpException;

/**
 * Root layout is starting from 'fragment_base_new.xml'
 */
public abstract class BaseFragmentNew extends Fragment {

    public static final String TAG = BaseFragmentNew.class.getName();
    /**
     * Argument keys read by retrieveData: a boolean for whether the top toolbar shows and the
     * string put in its title.
     */
    public static final String ARGS_SHOULD_SHOW_TOP_TOOLBAR = "ARGS_SHOULD_SHOW_TOP_TOOLBAR";
    public static final String ARGS_TOP_TOOLBAR_TEXT = "ARGS_TOP_TOOLBAR_TEXT";
    protected View parentView;
    /**
     * Set before super.onResume and cleared after super.onPause, so it is true only from the start
     * of onResume to the end of onPause; isResumedOnly reports it.
     */
    protected boolean isResumed;
    /**
     * Marked nullable so binding does not fail when the inflated views have no offline banner;
     * each banner method checks these for null first.
     */
    @Nullable
    @Bind (R.id.no_connection_container)
    View noConnectionContainer;
    @Nullable
    @Bind (R.id.no_connection_text)
    TextView noConnectionText;
    @Bind (R.id.top_fragment_toolbar)
    View topFragmentToolbar;
    @Bind (R.id.top_toolbar_title)
    TextView topToolbarTitle;
    private String topToolbarText;
    /**
     * Filled by retrieveData in onCreate and applied in onCreateView; the toolbar stays hidden
     * when the key is absent.
     */
    private boolean shouldShowTopToolbar = false;
    protected LayoutInflater inflater;

    /**
     * Runs at the end of onCreateView after binding, so overrides can use bound views; this
     * version only shows the offline banner when there is no network at creation.
     */
    public void initResources(View parentView) {
        if (!NetworkUtils.isOnline(getContext())) {
            showNoConnectionView();
        }
    }

    @Override
    public void onResume() {
        isResumed = true;

        super.onResume();
        // setFragment is called on every resume, after the superclass has resumed.
        setFragment();
    }

    public abstract int getLayoutResource();

    public View getParentView() {
        return parentView;
    }

    public Bundle getCurrentArguments() {
        return getArguments();
    }

    /**
     * Once the fragment's state is saved, super.setArguments throws; the new values are then
     * copied into the existing bundle instead. If there is no existing bundle, the new values are
     * dropped.
     */
    @Override
    public void setArguments(Bundle args) {
        try {
            super.setArguments(args);
        } catch (Exception e) {
            if (getArguments() != null) {
                getArguments().clear();
                getArguments().putAll(args);
            }
        }
    }

    protected String getToolbarTitle() {
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The frame is inflated with no parent, and the content layout below is added into its
        // fragment_container.
        parentView = inflater.inflate(R.layout.fragment_base_new, null);
        ViewGroup fragmentContainerViewGroup = (ViewGroup) parentView.findViewById(R.id.fragment_container);
        View contentView = inflater.inflate(getLayoutResource(), null);
        fragmentContainerViewGroup.addView(contentView);
        // Binding after addView lets one pass reach both the frame's views and the subclass's
        // content views.
        ButterKnife.bind(this, parentView);

        // onCreate has already run retrieveData, so these values reflect the arguments or saved
        // state.
        topFragmentToolbar.setVisibility(shouldShowTopToolbar ? View.VISIBLE : View.GONE);
        topToolbarTitle.setText(topToolbarText);
        FontContainer.setFont(App.latoBold, topToolbarTitle);

        initResources(parentView);
        return parentView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Refreshes the screen width in UIUtils from the host activity each time a view is
        // created.
        UIUtils.updateScreenWidth(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * Called from every onResume; subclasses put their per-resume setup here, and an empty body is
     * allowed.
     */
    abstract public void setFragment();

    public boolean onBackClicked() {
        return false;
    }

    public boolean isResumedOnly() {
        return isResumed;
    }

    @Deprecated
    public boolean isFragmentActive() {
        return isResumedOnly();
    }

    public boolean isActivityInitilized() {
        return getActivity() != null;
    }

    public void hideKeyboard() {
        // Hides the keyboard through the window token of the fragment's root view; does nothing
        // before the view exists or when there is no context.
        if (parentView != null && getContext() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(parentView.getWindowToken(), 0);
        }
    }

    public void showKeyboard() {
        // Requests the soft keyboard for the root view; does nothing before onCreateView has run.
        if (parentView != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(parentView, 0);
        }
    }

    public void showAndLogError(String message) {
        ErrorUtils.showAndLogError(parentView, message, TAG);
    }

    /**
     * Builds a message from an HTTP error body when there is one. Example: a body that Gson maps
     * to a PostHttpException yields its message, while an empty body, JSON that fails to parse, a
     * read error, or any throwable that is not an HttpException ends with "Unknown Error". The
     * stack trace is printed after the message is shown.
     */
    public void showAndLogError(Throwable throwable) {
        String message = null;
        if (throwable instanceof HttpException) {
            ResponseBody responseBody;
            HttpException exception = (HttpException) throwable;

            if (exception.response() != null && exception.response().errorBody() != null) {
                try {
                    responseBody = exception.response().errorBody();
                    // string() consumes the error body, which OkHttp lets be read only once.
                    String errorResponse = responseBody.string();
                    if (errorResponse != null) {
                        Gson gson = new Gson();
                        PostHttpException postHttpException = gson.fromJson(errorResponse, PostHttpException.class);
                        message = postHttpException != null ? postHttpException.getMessage() : null;
                    }
                } catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                }

            }
        }
        if (message == null) {
            message = "Unknown Error";
        }
        ErrorUtils.showAndLogError(parentView, message, TAG);
        throwable.printStackTrace();
    }

    protected MainFragmentActivity getMainFragmentActivity() {
        // Returns null before attachment; the cast requires the host to be a MainFragmentActivity.
        return (MainFragmentActivity) getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a retry result for the no-connection screen's request triggers onNetworkRetry;
        // other results just reach the superclass.
        if (requestCode == NoConnectionActivity.REQUEST_NO_CONNECTION && resultCode == NoConnectionActivity.RESULT_RETRY) {
            onNetworkRetry();
        }
    }

    /**
     * The default retry handler only shows a short toast; fragments that can reload override it.
     */
    protected void onNetworkRetry() {
        Toast.makeText(getContext(), "No Retry option available. F", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments come back with a recreated fragment, and no screen writes its keys to the
        // saved state, so they take precedence over it.
        if (getArguments() != null) {
            retrieveData(getArguments());
        } else if (savedInstanceState != null) {
            retrieveData(savedInstanceState);
        }
    }

    /**
     * Missing keys give a hidden toolbar and an empty title. Overrides that read their own keys
     * need to call this version, or the toolbar stays hidden.
     */
    protected void retrieveData(Bundle args) {
        shouldShowTopToolbar = args.getBoolean(ARGS_SHOULD_SHOW_TOP_TOOLBAR, false);
        topToolbarText = args.getString(ARGS_TOP_TOOLBAR_TEXT, "");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps subscriptions, including those
        // declared in subclasses, active only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Goes through the static MainFragmentActivity instance rather than this fragment's host; any
     * exception while popping is printed and swallowed.
     */
    protected void popActivityBackStack() {
        try {
            if (MainFragmentActivity.getInstance() != null) {
                MainFragmentActivity.getInstance().popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivered on the main thread, since it touches views. A restored connection plays the online
     * animation; every other event type rechecks the network and shows or hides the banner
     * directly.
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onConnectionEvent(ConnectivityEvent event) {
        if (event.type == ConnectivityEvent.ConnectivityEventType.CONNECTION_RESTORED) {
            showOnlineConnectionView();
        } else {
            // update only the ui in other cases
            updateNetworkConnectionUI();
        }
    }

    private void updateNetworkConnectionUI() {
        if (NetworkUtils.isOnline(getContext())) {
            hideNoConnectionView();
        } else {
            showNoConnectionView();
        }
    }

    public void showNoConnectionView() {
        if (noConnectionContainer != null && noConnectionText != null) {
            // Skipped when already visible, so repeated offline events do not restart the 300 ms
            // transition or reset the text. A going-online banner still staying or fading is
            // turned back, and its fade is cancelled without the listener that would hide it.
            Animation goingOnline = noConnectionContainer.getAnimation();
            if (noConnectionContainer.getVisibility() != View.VISIBLE || goingOnline != null) {
                if (goingOnline != null) {
                    goingOnline.setAnimationListener(null);
                    noConnectionContainer.clearAnimation();
                }
                FontContainer.setFont(App.latoBold, noConnectionText);
                noConnectionText.setText(App.data.getTranslation().connectionError);
                noConnectionContainer.setBackgroundResource(R.drawable.transition_going_offline_color);
                noConnectionContainer.setVisibility(View.VISIBLE);

                // The background was just set from the going-offline resource and is read back as
                // a TransitionDrawable so its colour change runs over 300 ms.
                TransitionDrawable drawable = (TransitionDrawable) noConnectionContainer.getBackground();
                drawable.startTransition(300);
            }
        }
    }

    public void hideNoConnectionView() {
        // The banner is optional in the layout, so without it hiding does nothing.
        if (noConnectionContainer == null) {
            return;
        }
        noConnectionContainer.setVisibility(View.GONE);
    }

    /**
     * Timing traced: the colour turns over 300 ms, the banner then holds for the 1500 ms start
     * offset, fades over the next 800 ms, and at about 2300 ms the listener hides it. A
     * showNoConnectionView call before then clears this animation and its listener.
     */
    public void showOnlineConnectionView() {
        if (noConnectionContainer != null && noConnectionText != null) {
            FontContainer.setFont(App.latoBold, noConnectionText);
            noConnectionText.setText(App.data.getTranslation().connectionBack);

            noConnectionContainer.setBackgroundResource(R.drawable.transition_going_online_color);
            TransitionDrawable drawable = (TransitionDrawable) noConnectionContainer.getBackground();
            drawable.startTransition(300);

            Animation stayGreenAfterAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
            stayGreenAfterAnimation.setDuration(800);
            stayGreenAfterAnimation.setStartOffset(1500);

            stayGreenAfterAnimation.setAnimationListener(goingOnlineAnimationListener);
            noConnectionContainer.startAnimation(stayGreenAfterAnimation);
        }
    }

    /**
     * EventBus refuses to register a class without a @Subscribe method. This empty one lets every
     * subclass register in onStart, including those that subscribe to nothing.
     */
    @Subscribe
    public void ignoreSessionChanged(SessionChangedEvent event) {

    }

    @OnClick (R.id.back_arrow_image)
    public void onBackArrowClick() {
        // Back goes through the host activity first; hideKeyboard then returns early if no context
        // is left.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
        hideKeyboard();
    }

    /**
     * Shared listener for the online fade; its end hides the banner, and showNoConnectionView
     * detaches it to keep a returning offline banner visible.
     */
    private Animation.AnimationListener goingOnlineAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            hideNoConnectionView();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

}
