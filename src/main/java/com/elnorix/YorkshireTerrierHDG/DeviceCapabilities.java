/*
 * One static check, read fresh on every call from ActivityManager.isUserAMonkey(); no state is
 * kept.
 */
package com.elnorix.YorkshireTerrierHDG;

import android.app.ActivityManager;

/** What the device lets the app do. */
final class DeviceCapabilities {

    /** The wallpaper is left alone while a monkey test drives the user interface. */
    static boolean isWallpaperRestricted() {

        return ActivityManager.isUserAMonkey();
    }
}
