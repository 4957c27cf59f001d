/*
 * A process-wide LruCache of decoded asset images, keyed by asset path and sized in bitmap bytes.
 * getDrawable answers from it or starts the caller's ImageLoadTask, which puts its result back
 * through put from a background thread.
 */
package com.elnorix.YorkshireTerrierHDG;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/** The app's decoded images by asset path, in an eighth of the app's memory. */
public final class ImageCache {

    private static ImageCache instance;

    private final LruCache<String, BitmapDrawable> drawables;

    private ImageCache(int maxBytes) {

        drawables = new LruCache<String, BitmapDrawable>(maxBytes) {
            @Override
            protected int sizeOf(String path, BitmapDrawable drawable) {
                // Counts each entry by its bitmap's byte count, so the limit is in bytes and the
                // least recently used images are evicted once it is passed.
                return drawable.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context) {

        if (instance == null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // getMemoryClass is in megabytes, so a class of 64 gives 64 * 1024 * 1024 / 8 =
            // 8388608 bytes. Only the first caller's context is ever used.
            instance = new ImageCache(activityManager.getMemoryClass() * 1024 * 1024 / 8);
        }
        return instance;
    }

    /** The cached drawable of the asset path; or null, once the task that loads it is started. */
    public BitmapDrawable getDrawable(String path, ImageLoadTask task) {

        BitmapDrawable drawable = drawables.get(path);
        if (drawable == null) {
            // Every miss starts the task passed in, so each call needs a fresh task, since an
            // AsyncTask can be executed only once. On a hit the task is never started.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return drawable;
    }

    void put(String path, BitmapDrawable drawable) {

        drawables.put(path, drawable);
    }
}
