/*
 * Stand-in for a class of Android 16 that Robolectric 4.18.1's wallpaper shadow names: without it,
 * WallpaperManager can't load on Android 15 (SDK 35), the host that the tests run on.
 */
package android.app.wallpaper;

/**
 * Has no members; only the class itself has to load.
 */
public final class WallpaperDescription {
}
