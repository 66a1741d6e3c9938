package com.ixlerel.dev17601.app165658;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service's banner loader: it shows no ad. The screen's ad layout is hidden.
 */
final class AdBannerLoader {
    private AdBannerLoader() {
    }

    static void loadBanner(Activity activity, LinearLayout layout) {
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }

    static void refresh() {
    }
}
