package com.ixlerel.dev17601.app165658;

/** A track's tags as the track-info listeners copy them into the audio screen. */
final class TrackInfo {
    String artist;
    String album;
    String year;
}
