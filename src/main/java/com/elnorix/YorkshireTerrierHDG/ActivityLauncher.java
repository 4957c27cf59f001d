/*
 * Starts the given intent from the given activity, with no flags or options added.
 */
package com.elnorix.YorkshireTerrierHDG;

import android.app.Activity;
import android.content.Intent;

/** Starts the app's screens. */
final class ActivityLauncher {

    static void launch(Activity activity, Intent intent) {

        activity.startActivity(intent);
    }
}
