package com.minevan.bubbles.streetwear.trill.dope.wallpapers;

import android.content.Context;
import android.content.Intent;

public final class WallpaperSupport {

    /**
     * False: the direct set is used only where the system has no chooser.
     */
    public static boolean prefersChooser() {
        return false;
    }

    /**
     * False: when no app takes the chooser, the wallpaper is set directly instead.
     */
    public static boolean hasFallback() {
        return false;
    }

    /**
     * Opens the system's wallpaper picker.
     */
    public static void showFallback(Context context) {
        context.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
