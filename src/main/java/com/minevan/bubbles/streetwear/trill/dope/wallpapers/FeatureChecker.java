package com.minevan.bubbles.streetwear.trill.dope.wallpapers;

public final class FeatureChecker {

    /**
     * The app's switch for the wallpaper feature, which is on.
     */
    public static boolean isWallpaperDisabled() {
        return false;
    }
}
