/*
 * Stand-in for an Android 16 class, for Robolectric only. Robolectric 4.18.1's
 * ShadowWallpaperManager names it in the signatures of its Android 16 methods, and the Android 15
 * (SDK 35) classes that the tests run on lack it, so WallpaperManager fails to load without it.
 * Nothing calls it on SDK 35.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
