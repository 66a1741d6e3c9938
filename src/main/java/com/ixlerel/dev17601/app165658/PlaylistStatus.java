package com.ixlerel.dev17601.app165658;

/**
 * The last step of a PlaylistManager, kept in its preferences by name (the names must not change).
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    /** The saved playlist was loaded and is within the age limit. */
    FRESH,
    /** The saved playlist is older than the age limit (or dated in the future). */
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
