/*
 * Stand-in for the ad network's banner. This build has no ad network: the slot is left empty and
 * no ad is requested or shown.
 */
package com.elnorix.YorkshireTerrierHDG;

import android.app.Activity;
import android.widget.LinearLayout;

final class AdBanner {

    static void load(Activity activity, LinearLayout adLayout) {
    }
}
