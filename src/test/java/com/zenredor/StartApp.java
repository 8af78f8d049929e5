package com.zenredor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;

/**
 * The app's start (README: tools/start.sh), not a test: the stand-in server, then the launcher
 * as the user of the token given (-Dstart.token); prints the texts on the screen, and draws it
 * to target/start.png where Robolectric's native graphics load (tools/start.sh asks for them).
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        launchAs(System.getProperty("start.token", "token-ada"));
        System.out.println("== " + activity.getClass().getSimpleName() + ", user: " + App.getInstance().getUser_2().getName()
                + ", event: " + App.data.getContainer().getName());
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
