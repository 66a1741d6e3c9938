package com.ixlerel.dev17601.app165658;

/** Receives a track's tags; null when there are none. */
interface TrackInfoListener {
    void onTrackInfo(TrackInfo trackInfo);
}
