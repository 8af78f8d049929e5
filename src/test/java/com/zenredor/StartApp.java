package com.zenredor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.net.Uri;

import com.zenredor.whitelabel.SocialMediaConnectActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (README: tools/start.sh), not a test: the stand-in server, then the launcher
 * as the user of the token given (-Dstart.token), or afresh from a registration link
 * (-Dstart.link) up to the login it opens; prints the texts on the screen, and draws it
 * to target/start.png where Robolectric's native graphics load (tools/start.sh asks for them).
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // [login] a registration link starts afresh: the launcher opens the login
        String link = System.getProperty("start.link", "");
        if (!link.isEmpty()) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            MainFragmentActivity launcher = Robolectric.buildActivity(MainFragmentActivity.class, view).setup().get();
            await(() -> shadowOf(launcher).peekNextStartedActivity() != null);
            Activity login = Robolectric.buildActivity(SocialMediaConnectActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
            System.out.println("== " + login.getClass().getSimpleName() + ", registration of: " + App.getInstance().getTempUser().getName());
            show(login);
            return;
        }
        startWithToken(System.getProperty("start.token", "token-ada"));
        finishCalls();
        if (App.data.getContainer() == null) { // a refused token: the launcher shows the server's message
            System.out.println("== " + activity.getClass().getSimpleName() + ", message: " + ShadowToast.getTextOfLatestToast());
        } else {
            System.out.println("== " + activity.getClass().getSimpleName() + ", user: " + App.getInstance().getUser_2().getName()
                    + ", event: " + App.data.getContainer().getName());
        }
        show(activity);
    }

    /** Prints the texts on the activity's screen and draws it where native graphics load. */
    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/start.png");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screen drawn to " + file.getAbsolutePath());
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
