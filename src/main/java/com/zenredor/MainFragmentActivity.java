package com.zenredor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenredor.activities.BaseActivityNew;
import com.zenredor.activities.NoConnectionActivity;
import com.zenredor.eventbus.ConnectivityEvent;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.menu.chat.ChatFragment;
import com.zenredor.menu.MenuFragment;
import com.zenredor.util.retrofit.models.userfeed.UserfeedItem;
import com.zenredor.menu.chat.list.ChatListFragment;
import com.zenredor.menu.profile.detailed.DetailedProfileFragment;
import com.zenredor.profile.ThingPopupFragment;
import com.zenredor.lists.ListExpandedFragment;
import com.zenredor.util.NetworkUtils;
import com.zenredor.util.WebviewActivity;
import com.zenredor.util.model.Translation;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.ChatItem;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.User;
import com.zenredor.util.retrofit.models.UserLogged;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.fragments.EventProgramFragment;
import com.zenredor.fragments.ScheduleFragment;
import com.zenredor.util.retrofit.models.userfeed.UserfeedItem;

import java.util.Map;
// [login]
import com.zenredor.whitelabel.SocialMediaConnectActivity;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher and the host of the app's screens: it loads the event's texts and the user of the
 * saved token, then shows the main screen; the other screens come in with addFragment().
 */
public class MainFragmentActivity extends BaseActivityNew {

    public static final String TAG = MainFragmentActivity.class.getName();
    private static MainFragmentActivity instance;
    private boolean online;

    public static MainFragmentActivity getInstance() {
        return instance;
    }

    /** Posts a ConnectivityEvent when the device goes offline or comes back. */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean nowOnline = NetworkUtils.isOnline(context);
            if (online != nowOnline) {
                EventBus.getDefault().post(new ConnectivityEvent(nowOnline
                        ? ConnectivityEvent.ConnectivityEventType.CONNECTION_RESTORED
                        : ConnectivityEvent.ConnectivityEventType.CONNECTION_LOST,
                        nowOnline ? App.data.getTranslation().connectionBack : App.data.getTranslation().connectionError));
            }
            online = nowOnline;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        online = NetworkUtils.isOnline(this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        loadTranslations();
    }

    /** Once the texts are in, the screens that show them: the saved token's user, or the login. */
    private void afterTranslations() {
        if (App.getInstance().getSharedPrefs().contains("ACCESS_TOKEN")) {
            loadUser();
        } else if (getIntent().getData() != null) { // [login] the fresh start
            openLogin(getIntent().getData().getLastPathSegment());
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(connectivityReceiver);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void loadTranslations() {
        RetrofitApi.getInstance().getApiInterface().getTranslations().enqueue(new Callback<BaseModel<Map<String, String>>>() {
            @Override
            public void onResponse(Call<BaseModel<Map<String, String>>> call, Response<BaseModel<Map<String, String>>> response) {
                if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                    App.data.setTranslation(Translation.fromMap(response.body().data));
                    App.getInstance().saveDataAsync();
                }
                afterTranslations();
            }

            @Override
            public void onFailure(Call<BaseModel<Map<String, String>>> call, Throwable t) {
                showAndLogError(t.getMessage());
                afterTranslations();
            }
        });
    }

    /** Loads the user of the saved token, then the event it is in. */
    private void loadUser() {
        findViewById(R.id.main_progress).setVisibility(View.VISIBLE);
        RetrofitApi.getInstance().getApiInterface().getMeCall().enqueue(new Callback<BaseModel<UserLogged>>() {
            @Override
            public void onResponse(Call<BaseModel<UserLogged>> call, Response<BaseModel<UserLogged>> response) {
                if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                    App.getInstance().setUser(response.body().data);
                    loadContainer(response.body().data.getCurrentContainerId());
                } else {
                    findViewById(R.id.main_progress).setVisibility(View.GONE);
                    showAndLogError(response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseModel<UserLogged>> call, Throwable t) {
                findViewById(R.id.main_progress).setVisibility(View.GONE);
                showAndLogError(t.getMessage());
            }
        });
    }

    private void loadContainer(int containerId) {
        RetrofitApi.getInstance().getApiInterface().getContainerJoined(containerId).enqueue(new Callback<BaseModel<Container>>() {
            @Override
            public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
                findViewById(R.id.main_progress).setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                    App.data.setContainer(response.body().data);
                    App.getInstance().saveDataAsync();
                }
                showMainScreen();
            }

            @Override
            public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                findViewById(R.id.main_progress).setVisibility(View.GONE);
                showAndLogError(t.getMessage());
            }
        });
    }

    /** The main screen, once the user and the event are loaded. */
    private void showMainScreen() {
        // A recreated activity has its menu back already, with the screens above it.
        if (getSupportFragmentManager().findFragmentByTag(MenuFragment.TAG) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, new MenuFragment(), MenuFragment.TAG).commitAllowingStateLoss();
        }
    }

    /**
     * Shows a screen above the current one and puts it on the back stack under the tag. The
     * bundle becomes the fragment's arguments. Animations: "Right" and "Bottom" slide the screen
     * in from that side; the second names the side it leaves by when it is closed.
     */
    public void addFragment(Fragment fragment, Bundle bundle, String tag, String enterAnimation, String exitAnimation) {
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(enterAnimation(enterAnimation), 0, 0, exitAnimation(exitAnimation));
        transaction.add(R.id.main_container, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();
    }

    private static int enterAnimation(String side) {
        if ("Right".equals(side)) return R.anim.slide_in_right;
        if ("Bottom".equals(side)) return R.anim.slide_in_bottom;
        return 0;
    }

    private static int exitAnimation(String side) {
        if ("Right".equals(side)) return R.anim.slide_out_right;
        if ("Left".equals(side)) return R.anim.slide_out_left;
        if ("Bottom".equals(side)) return R.anim.slide_out_bottom;
        return 0;
    }

    public void popBackStack() {
        getSupportFragmentManager().popBackStack();
    }

    public void popBackStackImmediateToTransactionName(String name, boolean inclusive) {
        getSupportFragmentManager().popBackStackImmediate(name, inclusive ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /** Forgets the saved token and user, and starts the app afresh. */
    public void oLogout() {
        App.getInstance().clearData();
        Intent intent = new Intent(this, MainFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /** Opens the no-connection screen; its retry comes back to the visible screen (227, 228). */
    public void showNoConnectionScreen() {
        startActivityForResult(new Intent(this, NoConnectionActivity.class), NoConnectionActivity.REQUEST_NO_CONNECTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        forwardPictureResult(requestCode, resultCode, data); // [swipe-more]
        if (requestCode == NoConnectionActivity.REQUEST_NO_CONNECTION) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment.isResumed()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    public static void openWebPage(String url, String title, String tag) {
        Context context = instance != null ? instance : App.getInstance();
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        if (instance == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // [chat]

    /** Opens the conversation of the chat list's item; the flag shows the answer buttons. */
    public void showChatDialog(ChatItem chatItem, boolean showSwipeButtons) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("BUNDLE_CHATITEM", chatItem);
        bundle.putBoolean("BUNDLE_SHOW_SWIPE_BUTTONS", showSwipeButtons);
        addFragment(new ChatFragment(), bundle, ChatFragment.TAG, "Right", "Right");
    }

    /** Opens the conversation with the user; a conversation is keyed by the other user's id. */
    public void showChatDialog(long userId, boolean showSwipeButtons) {
        Bundle bundle = new Bundle();
        bundle.putLong("CHAT_ID", userId);
        bundle.putLong("USER_ID", userId);
        bundle.putBoolean("BUNDLE_SHOW_SWIPE_BUTTONS", showSwipeButtons);
        addFragment(new ChatFragment(), bundle, ChatFragment.TAG, "Right", "Right");
    }

    /** Opens the conversation list as a screen of its own, under the title. */
    public void showChatListScreen(String title) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(BaseFragmentNew.ARGS_SHOULD_SHOW_TOP_TOOLBAR, true);
        bundle.putString(BaseFragmentNew.ARGS_TOP_TOOLBAR_TEXT, title);
        addFragment(new ChatListFragment(), bundle, ChatListFragment.class.getName(), "Right", "Right");
    }


    // [profiles] a person's full profile, a card from the right, the chat openers

    /** The full profile of the user, with the answer buttons. */
    public static void showProfileDialog(long userId) {
        showProfileDialog(userId, null, null, true, null, null, true, false);
    }

    /**
     * The full profile of the user. The listeners left null are those of the screen below; the
     * answer is left to the answer listener when opened from the swipe deck, else stored here.
     */
    public static void showProfileDialog(long userId, User user, DetailedProfileFragment.DetailedProfileAnswerListener answerListener,
                                         boolean showSwipeButtons, DetailedProfileFragment.DetailedProfileInterface profileInterface,
                                         String title, boolean showToolbar, boolean fromSwipeScreen) {
        if (instance == null) {
            return;
        }
        DetailedProfileFragment fragment = new DetailedProfileFragment();
        fragment.setAnswerListener(answerListener);
        fragment.setDetailedProfileInterface(profileInterface);
        Bundle args = new Bundle();
        args.putLong("USER_ID", userId);
        args.putBoolean("BUNDLE_SHOW_SWIPE_BUTTONS", showSwipeButtons);
        args.putBoolean("FROM_SWIPE_SCREEN", fromSwipeScreen);
        args.putBoolean(DetailedProfileFragment.ARGS_SHOULD_SHOW_TOP_TOOLBAR, showToolbar);
        args.putString(DetailedProfileFragment.ARGS_TOP_TOOLBAR_TEXT, title != null ? title : user != null ? user.getName() : "");
        instance.addFragment(fragment, args, DetailedProfileFragment.class.getName(), "Bottom", "Bottom");
    }

    /** The user's card, sliding in from the right. */
    public static void showSimpleProfileDialogFromRight(long userId) {
        if (instance == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putLong("USER_ID", userId);
        args.putBoolean("BUNDLE_SHOW_SWIPE_BUTTONS", true);
        args.putBoolean("BUNDLE_ARTIFICIAL_MATCH", true);
        instance.addFragment(new ThingPopupFragment(), args, ThingPopupFragment.class.getName(), "Right", "Right");
    }

    // [program]

    /** Shows the event's program under the title and loads it. */
    public void showEventProgramScreen(String title) {
        EventProgramFragment fragment = new EventProgramFragment();
        Bundle args = new Bundle();
        args.putBoolean(BaseFragmentNew.ARGS_SHOULD_SHOW_TOP_TOOLBAR, true);
        args.putString(BaseFragmentNew.ARGS_TOP_TOOLBAR_TEXT, title);
        addFragment(fragment, args, EventProgramFragment.class.getName(), "Right", "Right");
        getSupportFragmentManager().executePendingTransactions();
        fragment.getData();
    }

    // [lists]

    /** Shows the list behind a url (e.g. a feed card's list) under the title. */
    public void showThingListScreen(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("name", title);
        bundle.putString("layout", "");
        addFragment(new ListExpandedFragment(), bundle, ListExpandedFragment.TAG, "Right", "Right");
    }

    // [login] the fresh start: the temporary user of the registration link, then the login

    /**
     * Gets the temporary user of the registration and the event's texts, then opens the login
     * screen, which passes the link's data and extras on to the main screen.
     */
    private void openLogin(String registrationId) {
        findViewById(R.id.main_progress).setVisibility(View.VISIBLE);
        RetrofitApi.getInstance().getApiInterface().getTempUser(registrationId).enqueue(new Callback<BaseModel<UserLogged>>() {
            @Override
            public void onResponse(Call<BaseModel<UserLogged>> call, Response<BaseModel<UserLogged>> response) {
                if (!response.isSuccessful() || response.body() == null || response.body().data == null) {
                    findViewById(R.id.main_progress).setVisibility(View.GONE);
                    showAndLogError(response.message());
                    return;
                }
                App.getInstance().tempUser = response.body().data;
                RetrofitApi.getInstance().getApiInterface().getTranslations().enqueue(new Callback<BaseModel<Map<String, String>>>() {
                    @Override
                    public void onResponse(Call<BaseModel<Map<String, String>>> call, Response<BaseModel<Map<String, String>>> texts) {
                        if (texts.isSuccessful() && texts.body() != null && texts.body().data != null) {
                            App.data.setTranslation(Translation.fromMap(texts.body().data));
                        }
                        startActivity(new Intent(MainFragmentActivity.this, SocialMediaConnectActivity.class)
                                .setData(getIntent().getData()).putExtras(getIntent()));
                        finish();
                    }

                    @Override
                    public void onFailure(Call<BaseModel<Map<String, String>>> call, Throwable t) {
                        findViewById(R.id.main_progress).setVisibility(View.GONE);
                        showAndLogError(t.getMessage());
                    }
                });
            }

            @Override
            public void onFailure(Call<BaseModel<UserLogged>> call, Throwable t) {
                findViewById(R.id.main_progress).setVisibility(View.GONE);
                showAndLogError(t.getMessage());
            }
        });
    }

    // [meetings]

    /** The schedule tab as a screen of its own (the feed's "show_schedule" card): my schedule and the program. */
    public void showMyScheduleScreen(UserfeedItem action) {
        showMyScheduleScreen(action.getTitle());
    }

    public void showMyScheduleScreen(String title) {
        Bundle args = new Bundle();
        args.putBoolean(BaseFragmentNew.ARGS_SHOULD_SHOW_TOP_TOOLBAR, true);
        args.putString(BaseFragmentNew.ARGS_TOP_TOOLBAR_TEXT, title);
        addFragment(new ScheduleFragment(), args, ScheduleFragment.class.getName(), "Right", "Right");
    }

    // [menu] the home feed's remaining openers

    // [swipe-more] my QR code, the badge scanner, the swipe deck as a screen, settings, and the
    // picture results (gallery 231, camera 412, cropper 69) that my profile asked for

    /** Shows my scan id as a QR code. */
    public void showQRCodeScreen(String scanId) {
        Bundle bundle = new Bundle();
        bundle.putString("ARGS_SCAN_ID", scanId);
        addFragment(new com.zenredor.fragments.ProfileQRCodeFragment(), bundle, com.zenredor.fragments.ProfileQRCodeFragment.class.getName(), "Right", "Right");
    }

    public void showBarcodeScanner() {
        startActivity(new Intent(this, com.zenredor.activities.BarcodeScanPDF417Activity.class));
    }

    /** Shows the swipe deck as a screen of its own, under the title. */
    public void showSwipeScreen(String title) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(BaseFragmentNew.ARGS_SHOULD_SHOW_TOP_TOOLBAR, true);
        bundle.putString(BaseFragmentNew.ARGS_TOP_TOOLBAR_TEXT, title);
        addFragment(new com.zenredor.menu.swipe.SwipeFragment(), bundle, com.zenredor.menu.swipe.SwipeFragment.TAG, "Right", "Right");
    }

    public void showSettingsScreen() {
        addFragment(new com.zenredor.menu.profile.SettingsFragment(), null, com.zenredor.menu.profile.SettingsFragment.class.getName(), "Right", "Right");
    }

    /** The profile screen started the gallery, the camera or the cropper from this activity. */
    private void forwardPictureResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != com.zenredor.menu.profile.ProfileFragment.REQUEST_IMAGE_CAPTURE
                && requestCode != com.zenredor.menu.profile.ProfileFragment.GALLERY_KITKAT_INTENT_CALLED
                && requestCode != com.yalantis.ucrop.UCrop.REQUEST_CROP) {
            return;
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.zenredor.menu.profile.ProfileFragment && fragment.isResumed()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
