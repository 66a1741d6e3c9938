// Stand-in for the ad service: it shows no ad.
package com.ixlerel.dev17601.app165658;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/** Loads the ad for a placement; as a stand-in it shows none. */
public final class AdHelper {

    private AdHelper() {
    }

    /** Leaves the ad layout empty and hides it, so the content gets its room. */
    public static void loadAd(Activity activity, LinearLayout layout, AdConfig.Placement placement) {
        layout.removeAllViews();
        layout.setVisibility(View.GONE);
    }
}
