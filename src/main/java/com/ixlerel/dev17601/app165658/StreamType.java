package com.ixlerel.dev17601.app165658;

/**
 * How remote tracks reach the player: streamed while playing.
 */
public enum StreamType {
    STREAM
}
