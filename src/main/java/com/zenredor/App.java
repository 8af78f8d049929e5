package com.zenredor;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.zenredor.menu.meetings.MeetingUtil;
import com.zenredor.util.model.AppData;
import com.zenredor.util.retrofit.models.UserLogged;
import com.zenredor.menu.meetings.MeetingUtil;

import java.util.TimeZone;

/**
 * The application: the app-wide store {@link #data}, the saved token, the logged-in user, the
 * fonts and image loading.
 */
public class App extends Application {

    public enum IMAGE_SIZE {NONE, SMALL, MEDIUM, LARGE}

    public enum IMAGE_TRANSFORM_TYPE {NONE, CIRCLE, ROUND_CORNERS, ROUND_CORNERS_BIG}

    private static final String PREFS = "zenredor";
    private static final String PREFS_DATA = "APP_DATA";

    private static App instance;
    public static AppData data = new AppData();
    public static Typeface latoBold;
    public static Typeface latoRegular;
    public static Typeface latoitalic;
    public static Picasso picasso;
    public static int FLING_VIEW_WIDTH;
    public static int FLING_VIEW_HEIGHT;

    public boolean DEBUG = false;
    public UserLogged tempUser;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        latoBold = Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf");
        latoRegular = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
        latoitalic = Typeface.createFromAsset(getAssets(), "fonts/Lato-Italic.ttf");
        picasso = new Picasso.Builder(this).build();
        String saved = getSharedPrefs().getString(PREFS_DATA, null);
        data = saved != null ? new Gson().fromJson(saved, AppData.class) : new AppData();
    }

    public SharedPreferences getSharedPrefs() {
        return getSharedPreferences(PREFS, MODE_PRIVATE);
    }

    public UserLogged getUser_2() {
        return data.getUser();
    }

    public void setUser(UserLogged user) {
        data.setUser(user);
        saveDataAsync();
    }

    public boolean hasUser() {
        return data.getUser() != null;
    }

    public UserLogged getTempUser() {
        return tempUser;
    }

    /** Writes the store to the shared preferences off the main thread. */
    public void saveDataAsync() {
        final String json = new Gson().toJson(data);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> getSharedPrefs().edit().putString(PREFS_DATA, json).apply());
    }

    /** Forgets the saved token, the user and every cached value. */
    public void clearData() {
        data = new AppData();
        tempUser = null;
        getSharedPrefs().edit().clear().commit();
    }

    public static int getCurrentContainerId() {
        UserLogged user = data.getUser();
        return user == null ? 0 : user.getCurrentContainerId();
    }

    public static long getCurrentUserId() {
        UserLogged user = data.getUser();
        return user == null ? 0 : user.getId();
    }

    public static String getCurrentUserIdString() {
        return String.valueOf(getCurrentUserId());
    }

    public static void loadImage(ImageView view, String url, IMAGE_SIZE size, IMAGE_TRANSFORM_TYPE transform, boolean fit) {
        if (url == null || url.isEmpty()) {
            view.setImageDrawable(null);
            return;
        }
        into(picasso.load(url), view, fit);
    }

    public static void loadImage(ImageView view, int drawableRes, IMAGE_TRANSFORM_TYPE transform, boolean fit) {
        into(picasso.load(drawableRes), view, fit);
    }

    private static void into(RequestCreator request, ImageView view, boolean fit) {
        if (fit) {
            request = request.fit().centerInside();
        }
        request.into(view);
    }

    // [chat]

    /** How often an open conversation asks for new messages. */
    public static final long UPDATE_CHAT_EVERY_MS = 10000L;

    public MeetingUtil meetingUtil = MeetingUtil.getInstance();


    // [profiles] the meeting-limit check the cards use, the meeting times' zone, the sections' height

    public static int PROFILE_SECTION_COLLAPSED_HEIGHT = 120;

    // [program]

    /** The user's setting: times in the device's zone (default) rather than the event's. */
    public static boolean shouldShowMeetingTimeInLocalTimezone() {
        return getInstance().getSharedPrefs().getBoolean("SHOW_TIME_IN_LOCAL_TIMEZONE", true);
    }

    /** Whether the zone keeps the same time as the device's. */
    public static boolean isSameTimezoneAsLocal(String timezone) {
        return timezone == null || TimeZone.getDefault().hasSameRules(TimeZone.getTimeZone(timezone));
    }

    // [swipe-more] a picture picked on the device (my new profile picture)

    public static void loadImage(ImageView view, android.net.Uri uri, IMAGE_SIZE size, IMAGE_TRANSFORM_TYPE transform, boolean fit, boolean skipCache) {
        RequestCreator request = picasso.load(uri);
        if (skipCache) {
            request = request.memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE);
        }
        into(request, view, fit);
    }
}
