/*
 * Launches whatever activity the manifest marks as launcher, then polls until every visible
 * thumbnail has its image, and finally writes the decor view as a PNG. No executor override is
 * installed here, so the loads run on real pool threads and the loop sleeps to let them finish.
 */
package com.elnorix.YorkshireTerrierHDG;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does: the manifest's launcher activity, looked up by its intent. Once
 * the thumbnails have loaded, the screen is drawn to target/gallery.png. Run by the README's start
 * command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Needs a launcher activity in the manifest; without one the intent is null and the next
        // line fails.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        // The thumbnails load in the background; a view's tag is cleared once it shows its image.
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // Polls at most 200 rounds of 50 ms, about 10 s in all. The sleep gives the pool threads
        // time to work, and the idle delivers their results to the views.
        for (int i = 0; i < 200 && loading(grid); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View root = activity.getWindow().getDecorView();

        // Sized to the decor view as laid out by setup; ARGB_8888 keeps full colour.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, so target/ must already exist or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/gallery.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getLocalClassName() + "; its screen is in target/gallery.png");
    }

    private static boolean loading(RecyclerView grid) {
        // True while any on-screen thumbnail still carries a tag, which ImageLoadTask clears once
        // it has set the image.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.thumbnail).getTag() != null) {
                return true;
            }
        }
        return false;
    }
}
