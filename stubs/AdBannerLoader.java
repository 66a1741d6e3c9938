// Stand-in for the ad service's banner loader: it shows no ad.
package com.ixlerel.dev17601.app165658;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Loads the banner of a screen's ad layout; as a stand-in it loads none and hides the layout.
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
