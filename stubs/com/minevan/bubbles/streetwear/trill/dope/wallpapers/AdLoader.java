/*
 * Stand-in for the ad service, which is not part of this project: it serves no ads and hides the
 * empty ad area.
 */
package com.minevan.bubbles.streetwear.trill.dope.wallpapers;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdLoader {

    public static void loadAd(Activity activity, LinearLayout adLayout) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }
}
