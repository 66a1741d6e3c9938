package com.ixlerel.dev17601.app165658;

/** Receives a track-info task's result on the main thread. */
interface OnMetadataReceiveListener {
    void onMetadataReceived(LoadResult result);
}
