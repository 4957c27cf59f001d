/*
 * Static helpers that gate wallpaper setting on the SDK level. Both checks are true only below
 * ECLAIR, API 5. runFallback starts ACTION_SET_WALLPAPER from the activity.
 */
package com.elnorix.YorkshireTerrierHDG;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * How a wallpaper is set where WallpaperManager, which came with ECLAIR, is missing: there the
 * "Set as" chooser is preferred, and the system's wallpaper picker is the fallback.
 */
final class WallpaperSupport {

    static boolean prefersChooser() {

        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }

    static boolean hasFallback() {

        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }

    static void runFallback(Activity activity) {

        // Starts the system picker without handing it any image.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
