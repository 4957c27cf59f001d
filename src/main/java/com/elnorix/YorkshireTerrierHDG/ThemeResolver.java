/*
 * Reads the theme resource id from the application's manifest entry; zero means none is set.
 */
package com.elnorix.YorkshireTerrierHDG;

import android.content.Context;

/** The theme that the manifest gives the app. */
final class ThemeResolver {

    static int resolve(Context context) {

        return context.getApplicationInfo().theme;
    }
}
