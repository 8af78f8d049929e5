package pl.droidsonroids.gif;

import android.content.res.AssetFileDescriptor;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDrawable;

/**
 * android-gif-drawable decodes with a native library that has no desktop build: under Robolectric
 * a GIF drawable decodes nothing and only keeps whether it runs and its colour filter (test
 * configuration, see BUILD.md).
 */
@Implements(GifDrawable.class)
public class ShadowGifDrawable extends ShadowDrawable {

    private boolean running;
    private android.graphics.ColorFilter colorFilter;

    @Implementation
    protected void __constructor__(GifInfoHandle handle, GifDrawable old, ScheduledThreadPoolExecutor executor, boolean onDraw) {
    }

    @Implementation
    protected void start() {
        running = true;
    }

    @Implementation
    protected void stop() {
        running = false;
    }

    @Implementation
    protected boolean isRunning() {
        return running;
    }

    @Implementation
    protected void reset() {
    }

    @Implementation
    protected void recycle() {
    }

    @Implementation
    protected void setSpeed(float factor) {
    }

    @Implementation
    protected void setColorFilter(android.graphics.ColorFilter filter) {
        colorFilter = filter;
    }

    @Implementation
    protected android.graphics.ColorFilter getColorFilter() {
        return colorFilter;
    }

    /** No frame is decoded: nothing to draw, and nothing opaque. */
    @Implementation
    protected int getOpacity() {
        return android.graphics.PixelFormat.TRANSPARENT;
    }

    @Implementation
    protected void draw(android.graphics.Canvas canvas) {
    }

    @Implementation
    protected void onBoundsChange(android.graphics.Rect bounds) {
    }

    /** The native handle: nothing to load, nothing to decode. */
    @Implements(GifInfoHandle.class)
    public static class ShadowGifInfoHandle {

        @Implementation
        protected static void __staticInitializer__() {
        }

        /** Reads nothing from the GIF's file, and closes it as the native reader would. */
        @Implementation
        protected void __constructor__(AssetFileDescriptor afd) throws java.io.IOException {
            afd.close();
        }
    }
}
