/*
 * doInBackground runs on the pool that ImageCache starts it on and puts the decoded image in the
 * cache. Only then is the image handed to onPostExecute on the main thread.
 */
package com.elnorix.YorkshireTerrierHDG;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads and decodes an asset image off the main thread and keeps it in the ImageCache. The view
 * gets it only while its tag still names that path, so a recycled view shows no stale image.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

    private final ImageView view;
    private final String path;

    public ImageLoadTask(ImageView view, String path) {

        this.view = view;
        this.path = path;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {

        // The path is relative to the assets root. A missing asset throws IOException, which
        // returns null, so nothing is cached or shown.
        try (InputStream in = view.getContext().getAssets().open(path)) {
            BitmapDrawable drawable = new BitmapDrawable(view.getResources(), BitmapFactory.decodeStream(in));
            // Cached even if the view has moved on to another image, so a later getDrawable for
            // this path is a hit.
            ImageCache.getInstance(view.getContext()).put(path, drawable);
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {

        // A null tag never equals the path.
        if (drawable != null && path.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            // Clearing the tag marks the view as loaded; Start polls for exactly this.
            view.setTag(null);
        }
    }
}
