// Stand-in for a framework class of Android 16 that Robolectric 4.18.1's wallpaper shadow names
// in a method signature; the Android 15 framework that the tests run on lacks it, and without it
// WallpaperManager.setBitmap cannot be called on the host.
package android.app.wallpaper;

public final class WallpaperDescription {
}
