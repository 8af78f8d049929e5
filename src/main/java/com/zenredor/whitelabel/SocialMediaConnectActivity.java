package com.zenredor.whitelabel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import butterknife.Bind;
import butterknife.OnClick;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.activities.BaseActivityNew;
import com.zenredor.login.LinkedInDialogFragment;
import com.zenredor.menu.swipe.SwipeFragment;
import com.zenredor.util.ErrorHandler;
import com.zenredor.util.FontContainer;
import com.zenredor.util.Properties;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.BaseThingCardModel;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.TutorialCards;
import com.zenredor.util.retrofit.models.UserLogged;
import com.zenredor.util.retrofit.postmodels.PostRegistrationId;
import com.zenredor.util.retrofit.postmodels.PostSkip;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SocialMediaConnectActivity extends BaseActivityNew {

    public static final String TAG = SocialMediaConnectActivity.class.getName();
    @Bind(R.id.connect_facebook_button)
    Button facebookButton;

    @Bind(R.id.connect_linkedin_button)
    Button linkedinButton;

    @Bind(R.id.skip_tv)
    Button skipButton;

    @Bind(R.id.banner)
    ImageView bannerImage;

    @Bind(R.id.title_tv)
    TextView title;

    @Bind(R.id.description_tv)
    TextView description;

    @Bind(R.id.discretion_tv)
    TextView discretion;

    private int mCommunityId;
    private String mCommunityName;
    private String mUserRegistrationId;
    private String mUserName;
    private String mCompanyName;
    private CallbackManager fbCallbackManager;

    private UserLogged user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a temp user the activity finishes, but the rest of onCreate still runs with user
        // null and mCommunityId 0; setTranslatedStrings and the Facebook response handler check
        // user for null.
        if (App.getInstance().getTempUser() != null) {
            user = App.getInstance().getTempUser();
            mCommunityId = user.getCurrentContainerId();
            mUserRegistrationId = user.getRegistrationId();
            mUserName = user.getName();
            mCompanyName = user.getCompanyName();
            mCommunityName = "";
        } else {
            finish();
        }

        // The layout is set after the temp-user check, so the bound views below are used only once
        // a layout exists, whichever branch ran.
        if (Properties.getInstance().IS_APP_WHITE_LABEL)
            setContentView(R.layout.white_label_social_media_connect_activity);
        else setContentView(R.layout.activity_grip_social_login);

        // Created before any login starts; onActivityResult forwards results here, which is what
        // triggers the FacebookCallback registered in onFacebookClick.
        fbCallbackManager = CallbackManager.Factory.create();

        // Skip is hidden only when the app is white label and skip is disabled; the
        // non-white-label layout always shows it.
        if (!Properties.getInstance().getSocialLoginSkipEnabled() && Properties.getInstance().IS_APP_WHITE_LABEL)
            skipButton.setVisibility(View.GONE);
        else skipButton.setVisibility(View.VISIBLE);

        if (!Properties.getInstance().getFacebookLoginEnabled())
            facebookButton.setVisibility(View.GONE);

        if (!Properties.getInstance().getLinkedILoginEnabled())
            linkedinButton.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(Properties.getInstance().getBannerUrl()))
            App.loadImage(bannerImage, Properties.getInstance().getBannerUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.NONE, false);

        FontContainer.setFont(App.latoBold, title, skipButton);
        FontContainer.setFont(App.latoRegular, description, facebookButton, linkedinButton);
        FontContainer.setFont(App.latoitalic, discretion);

        setTranslatedStrings();
    }

    private void setTranslatedStrings() {
        // The "[name]" placeholder is filled only for white label with a known name; every other
        // case uses the generic title.
        if (Properties.getInstance().IS_APP_WHITE_LABEL && user != null && user.getName() != null)
            title.setText(App.data.getTranslation().whiteLabelSocialMediaConnectScreenTitle.replace("[name]", user.getName()));
        else title.setText(App.data.getTranslation().gripLoginSocialTitle);

        if (Properties.getInstance().IS_APP_WHITE_LABEL) {

            // Both placeholders get the same grip_event_name string.
            description.setText(App.data.getTranslation().whiteLabelSocialMediaConnectScreenDescription
                    .replace("[company_name]", getString(R.string.grip_event_name))
                    .replace("[event_name]", getString(R.string.grip_event_name)));

        } else {

            description.setText(App.data.getTranslation().gripLoginSocialDescription);

        }
        discretion.setText(App.data.getTranslation().whiteLabelSocialMediaConnectScreenDiscretion);

        facebookButton.setText(App.data.getTranslation().whitelabelSocialMediaConnectWithFacebook);
        linkedinButton.setText(App.data.getTranslation().whitelabelSocialMediaConnectWithLinkedIn);
        skipButton.setText(App.data.getTranslation().apptourSkip);
    }

    @OnClick(R.id.connect_linkedin_button)
    public void onLinkedInClick(View v) {
        startLoginDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick(R.id.connect_facebook_button)
    public void onFacebookClick(View v) {
        setProgressVisible(true);
        // A current, unexpired token skips the Facebook dialog and goes straight to the server
        // login.
        if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired()) {
            LoginManager manager = LoginManager.getInstance();
            // The callback fires from fbCallbackManager once onActivityResult delivers the login
            // result.
            manager.registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {

                @Override
                public void onSuccess(LoginResult loginResult) {
                    AccessToken accessToken = loginResult.getAccessToken();
                    String facebookToken = accessToken.getToken();

                    App.data.setFbToken(facebookToken);
                    App.getInstance().saveDataAsync();
                    loginWithFb();
                }

                @Override
                public void onCancel() {
                    onError(null);
                }

                @Override
                public void onError(FacebookException e) {
                    setProgressVisible(false);
                    facebookButton.setEnabled(true);
                    linkedinButton.setEnabled(true);
                    // A cancel (null) says nothing; a failed login tells the user.
                    if (e != null)
                        showAndLogError(App.data.getTranslation().gripErrorSocialMedia);
                }
            });
            manager.logInWithReadPermissions(this, null);
        } else {
            loginWithFb();
        }
    }

    @OnClick(R.id.skip_tv)
    public void onSkipClick(View view) {
        // The skip button is hidden while the request runs so it cannot be sent twice; it is shown
        // again only on failure.
        setProgressVisible(true);
        setSkipVisible(false);

        // The temp user's access token is sent only while no user is logged in; a logged-in user
        // sends null.
        RetrofitApi.getInstance().getApiInterface().postSkip(App.data.getUser() == null ? App.getInstance().getTempUser().getAccessToken() : null, new PostSkip(App.getInstance().getTempUser().getRegistrationId()))
                .enqueue(new Callback<BaseModel<UserLogged>>() {
                    @Override
                    public void onResponse(Call<BaseModel<UserLogged>> call, Response<BaseModel<UserLogged>> response) {
                        // On success the progress stays visible because the flow moves on to the
                        // next screen.
                        if (response.isSuccessful()) {
                            App.getInstance().setUser(response.body().data);
                            App.getInstance().saveDataAsync();
                            saveAccessToken(response.body().data.getAccessToken());
                            loginCompleteNowNextStep();
                        } else {
                            Log.e(TAG, response.message());
                            Log.e(TAG, "On skip error");
                            setProgressVisible(false);
                            setSkipVisible(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseModel<UserLogged>> call, Throwable t) {
                        Log.e(TAG, "On skip error");
                        setProgressVisible(false);
                        setSkipVisible(true);
                    }
                });
    }

    /**
     * Does nothing if skipButton is null.
     */
    private void setSkipVisible(boolean visible) {
        if (skipButton == null) return;
        if (visible) skipButton.setVisibility(View.VISIBLE);
        else skipButton.setVisibility(View.GONE);
    }


    private void startLoginDialog() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // On the back stack, so Back closes the dialog.
        fragmentTransaction.addToBackStack(null);

        final LinkedInDialogFragment mLinkedInDialogFragment = new LinkedInDialogFragment();

        Bundle args = new Bundle();
        // The dialog reads the registration id under this key.
        args.putString("userRegistrationId", mUserRegistrationId);
        mLinkedInDialogFragment.setArguments(args);

        mLinkedInDialogFragment.setOnLinkedInDialogListener(new LinkedInDialogFragment.OnLinkedInDialogListener() {
            @Override
            public void oLoginSucces(UserLogged userLogged) {
                if (userLogged != null) {
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("$email", userLogged.getEmail());
                        properties.put("$name", userLogged.getName());
                        properties.put("$distinct_id", userLogged.getId());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The user is stored before the next step, because loginCompleteNowNextStep
                    // reads App.data.getUser().
                    App.getInstance().setUser(userLogged);
                    App.getInstance().saveDataAsync();
                    saveAccessToken(userLogged.getAccessToken());

                    if (mLinkedInDialogFragment != null) {
                        mLinkedInDialogFragment.dismiss();
                    }
                    loginCompleteNowNextStep();

                } else {
                    ErrorHandler.onError(SocialMediaConnectActivity.this, false, null);
                }
            }

            @Override
            public void oLoginError() {
                showAndLogError(App.data.getTranslation().gripErrorSocialMedia);
            }
        });

        mLinkedInDialogFragment.show(fragmentTransaction, mLinkedInDialogFragment.getClass().getSimpleName());
    }

    /**
     * Acts only with a current, unexpired Facebook token; otherwise nothing is sent.
     */
    private void loginWithFb() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            // Disabled while the request runs to block duplicate logins; the callbacks enable it
            // again, and a failure enables LinkedIn too and hides the progress.
            facebookButton.setEnabled(false);
            RetrofitApi.getInstance().getApiInterface().postLoginFacebookWithRegId(accessToken.getToken(), new PostRegistrationId(App.getInstance().tempUser.getRegistrationId()))
                    .enqueue(new Callback<BaseModel<UserLogged>>() {
                        @Override
                        public void onResponse(Call<BaseModel<UserLogged>> call, Response<BaseModel<UserLogged>> response) {
                            if (response.isSuccessful()) {
                                if (user == null) {
                                    ErrorHandler.onError(SocialMediaConnectActivity.this, false, null);
                                    setProgressVisible(false);
                                    facebookButton.setEnabled(true);
                                    linkedinButton.setEnabled(true);
                                    return;
                                }

                                // Stored first, because loginCompleteNowNextStep reads the current
                                // container from App.data.getUser().
                                App.getInstance().setUser(response.body().data);
                                App.getInstance().saveDataAsync();
                                saveAccessToken(response.body().data.getAccessToken());
                                loginCompleteNowNextStep();

                                if (facebookButton != null)
                                    facebookButton.setEnabled(true);

                            } else {
                                Log.e(TAG, response.message());
                                ErrorHandler.onError(SocialMediaConnectActivity.this, false, null);
                                setProgressVisible(false);
                                facebookButton.setEnabled(true);
                                linkedinButton.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseModel<UserLogged>> call, Throwable t) {
                            Log.e(TAG, t.getMessage());
                            ErrorHandler.onError(SocialMediaConnectActivity.this, false, null);
                            setProgressVisible(false);

                            if (facebookButton != null)
                                facebookButton.setEnabled(true);
                            if (linkedinButton != null)
                                linkedinButton.setEnabled(true);
                        }
                    });
        }
    }

    /**
     * commit() writes synchronously on the calling thread, so the token is on disk before the next
     * step starts.
     */
    public void saveAccessToken(String accessToken) {
        SharedPreferences.Editor editor = App.getInstance().getSharedPrefs().edit();
        editor.putString("ACCESS_TOKEN", accessToken);
        editor.commit();
    }

    /**
     * Requires App.data.getUser() to be set. The matches and container requests run in parallel;
     * only the container response drives navigation.
     */
    private void loginCompleteNowNextStep() {

        RetrofitApi.getInstance().getApiInterface().getMatches2(App.data.getUser().getCurrentContainerId()).enqueue(new Callback<BaseThingCardModel>() {
            @Override
            public void onResponse(Call<BaseThingCardModel> call, Response<BaseThingCardModel> response) {
                if (response.isSuccessful()) {
                    // Clear then addAll replaces the cached matches instead of appending to them.
                    App.getInstance().data.getUserMatches().clear();
                    App.getInstance().data.getUserMatches().addAll(response.body().data);
                    App.getInstance().saveDataAsync();
                } else {
                    Log.e(TAG, response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseThingCardModel> call, Throwable t) {
                Log.e(TAG, t.getMessage());
            }
        });
        RetrofitApi.getInstance().getApiInterface().getContainerJoined(App.data.getUser().getCurrentContainerId())
                .enqueue(new Callback<BaseModel<Container>>() {

                    @Override
                    public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
                        // Navigation continues even when this request fails or returns an error.
                        if (!response.isSuccessful()) {
                            Log.e(TAG, response.message());
                        }
                        goToStartSwipingActivity();
                    }

                    @Override
                    public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                        Log.e(TAG, t.getMessage());
                        goToStartSwipingActivity();
                    }
                });
    }


    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    private void goToStartSwipingActivity() {
        Log.i(TAG, "goToStartSwipingActivity");
        // The request runs on a new thread, and results come back on the main thread because the
        // handlers start activities.
        RetrofitApi.getInstance().getApiInterface().getTutorialCards().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseArrayModel<TutorialCards>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error also falls back to the main screen, so the user is never left
                        // on this screen.
                        goToMainFragmentActivity();
                    }

                    @Override
                    public void onNext(BaseArrayModel<TutorialCards> tutorialCards) {
                        // A null body, null list or zero cards means no tutorial, so the app opens
                        // the main screen directly.
                        if (tutorialCards == null || tutorialCards.data == null || tutorialCards.data.size() == 0) {
                            goToMainFragmentActivity();
                        } else {
                            startWithTutorial();
                        }
                    }
                });
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainFragmentActivity instance
     * instead of stacking a new one.
     */
    public void goToMainFragmentActivity() {
        //finish current activity and start the main screen with the current intent's extras
        startActivity(new Intent(getBaseContext(), MainFragmentActivity.class)
                .putExtras(getIntent())
                .setData(getIntent().getData())
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        this.finish();
    }

    /**
     * Uses mCommunityId taken from the temp user in onCreate, not the container of the logged-in
     * user.
     */
    public void startWithTutorial() {
        Log.i(TAG, "startWithTutorial");
        RetrofitApi.getInstance().getApiInterface().getContainerJoined(mCommunityId).enqueue(new Callback<BaseModel<Container>>() {
            @Override
            public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
                // The joined-container response is not read; whether it succeeds or fails, a join
                // is attempted.
                RetrofitApi.getInstance().getApiInterface().putContainerJoin(mCommunityId).enqueue(new Callback<BaseModel<Container>>() {
                    @Override
                    public void onResponse(Call<BaseModel<Container>> callJoin, Response<BaseModel<Container>> joinResponse) {
                        // A failed join falls back to joinContainer, which tries once more and
                        // then navigates whatever the outcome.
                        if (!joinResponse.isSuccessful()) {
                            joinContainer();
                            Log.e(TAG, joinResponse.message());
                            return;
                        } else {
                            Intent intent = new Intent(getBaseContext(), MainFragmentActivity.class)
                                    .putExtras(getIntent())
                                    .setData(getIntent().getData())
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }

                        // Only a successful join reaches this point, after the main screen has
                        // already been started.
                        if (!joinResponse.isSuccessful()) {
                            Log.e(TAG, joinResponse.message());
                        } else {
                            if (joinResponse.body().data != null) {

                                App.getInstance().data.getUserJoinedContainers().add(joinResponse.body().data);

                                // The joined community becomes the only swipeable one and the
                                // current container.
                                App.getInstance().data.getUserCommunities().disableAllSwipables();
                                App.getInstance().data.getUserCommunities().enableSwipeById(joinResponse.body().data.getId(), true);
                                App.getInstance().data.setContainer(joinResponse.body().data);

                                // These flags make SwipeFragment reload its filter and card stack.
                                SwipeFragment.getInstance().communityFilterChanged = true;
                                SwipeFragment.getInstance().cardStackChanged = true;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseModel<Container>> callJoin, Throwable t) {
                        joinContainer();
                    }
                });
            }

            @Override
            public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                joinContainer();
            }
        });
    }

    /**
     * Always ends on the main screen, whether the join succeeds or fails.
     */
    private void joinContainer() {
        RetrofitApi.getInstance().getApiInterface().putContainerJoin(mCommunityId).enqueue(new Callback<BaseModel<Container>>() {
            @Override
            public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
                Intent intent = new Intent(getBaseContext(), MainFragmentActivity.class)
                        .putExtras(getIntent())
                        .setData(getIntent().getData())
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            }

            @Override
            public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                Intent intent = new Intent(getBaseContext(), MainFragmentActivity.class)
                        .putExtras(getIntent())
                        .setData(getIntent().getData())
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both buttons are disabled for every result; a cancelled or failed login, or a failed
        // loginWithFb request, enables both again, and a completed loginWithFb the Facebook one.
        linkedinButton.setEnabled(false);
        facebookButton.setEnabled(false);
        // Without this forward, the FacebookCallback never fires.
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void setProgressVisible(final boolean visible) {
        // Callers include network callbacks; runOnUiThread runs the code at once when already on
        // the UI thread and posts it otherwise.
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (visible) {
                    showProgress();
                } else {
                    hideProgress();
                }
            }
        });
    }
}
