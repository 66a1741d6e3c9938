package com.ixlerel.dev17601.app165658;

/** Receives the outcome of loading a track's info for the audio screen. */
interface LoadListener {
    void onLoaded(LoadResult loadResult);

    void onError(String errorText, int errorCode);
}
