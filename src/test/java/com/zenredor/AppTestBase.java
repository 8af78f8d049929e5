package com.zenredor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.internal.DebouncingOnClickListener;

import com.zenredor.standin.StandInServer;
import com.zenredor.util.retrofit.RetrofitApi;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the stand-in server (fresh data each test) and the app's launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static {
        // Retrofit hands its answers to the main looper, as on a phone, only on a VM named Dalvik.
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected StandInServer server;
    protected MainFragmentActivity activity;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(Integer.getInteger("standin.port"), Paths.get("stubs/seed.json"));
        server.reset();
        // one call at a time, in the order the app makes them, so that answers never race each other
        ((OkHttpClient) RetrofitApi.getInstance().getRetrofit().callFactory()).dispatcher().setMaxRequestsPerHost(1);
    }

    /** Starts the launcher with the token saved, as a login would have saved it. */
    protected MainFragmentActivity startWithToken(String token) {
        forgetMenuPages(); // [menu]
        App.getInstance().getSharedPrefs().edit().putString("ACCESS_TOKEN", token).commit();
        activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        return activity;
    }

    /** Starts the launcher as the seeded user of the token, and waits for the user and the texts to load. */
    protected MainFragmentActivity launchAs(String token) {
        startWithToken(token);
        await(() -> App.data.getContainer() != null);
        finishCalls(); // the translations load beside the user and may land after it
        return activity;
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in 10 s");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The requests to paths matching the pattern that a local broadcast of the action starts. */
    protected long requestsOnBroadcast(String action, String pathPattern) {
        finishCalls();
        long before = server.received.stream().filter(r -> r.path.matches(pathPattern)).count();
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(new Intent(action));
        idle();
        finishCalls();
        return server.received.stream().filter(r -> r.path.matches(pathPattern)).count() - before;
    }

    // [program]
    /**
     * ButterKnife's click listeners ignore clicks until a runnable they post re-enables them; a
     * test that ended right after such a click would leave them off for the next test.
     */
    @Before
    public void enableButterKnifeClicks() throws Exception {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    /** Lets the calls a test started finish within it, so their answers reach no later test. */
    @After
    public void finishCalls() {
        OkHttpClient client = (OkHttpClient) RetrofitApi.getInstance().getRetrofit().callFactory();
        do {
            await(() -> client.dispatcher().runningCallsCount() == 0);
            idle();
        } while (client.dispatcher().runningCallsCount() > 0);
    }

    // [menu]
    /**
     * The menu's pages are singletons (getInstance()); each launch gets new ones, as a new
     * process would, and not those still attached to an earlier launch's activity.
     */
    private static void forgetMenuPages() {
        for (String page : new String[]{"menu.swipe.SwipeFragment", "fragments.UserfeedFragment", "menu.chat.list.ChatListFragment",
                "fragments.ScheduleFragment", "fragments.NotificationsListFragment", "menu.more.MoreFragment"}) {
            try {
                Class<?> type = Class.forName("com.zenredor." + page);
                for (Field field : type.getDeclaredFields()) {
                    if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }
}
