package android.app.wallpaper;

/**
 * Stand-in for an Android 16 class that Robolectric 4.18.1's WallpaperManager shadow names and the
 * SDK 35 runtime lacks: without it WallpaperManager can't load under Robolectric. Only its name is
 * needed.
 */
public final class WallpaperDescription {
}
