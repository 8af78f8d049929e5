package pl.droidsonroids.gif;

import android.content.res.AssetFileDescriptor;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * android-gif-drawable decodes with a native library that has no desktop build: under Robolectric
 * a GIF drawable decodes nothing and only keeps whether it runs (test configuration, see BUILD.md).
 */
@Implements(GifDrawable.class)
public class ShadowGifDrawable {

    private boolean running;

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
    }

    /** The native handle: nothing to load, nothing to open. */
    @Implements(GifInfoHandle.class)
    public static class ShadowGifInfoHandle {

        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected void __constructor__(AssetFileDescriptor afd) {
        }
    }
}
