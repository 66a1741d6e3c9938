// Stand-in for the ad service's configuration: the ad service is not part of this build.
package com.ixlerel.dev17601.app165658;

/** Where on a screen an ad would be placed. */
public final class AdConfig {

    private AdConfig() {
    }

    public enum Placement {
        /** The ad row inside a screen's content. */
        CONTENT
    }
}
