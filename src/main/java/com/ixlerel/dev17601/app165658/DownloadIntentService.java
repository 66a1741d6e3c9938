package com.ixlerel.dev17601.app165658;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request codes for the download PendingIntents: a PendingIntent with an equal intent and request
 * code would be handed back with its old extras, so every request takes a new code.
 */
public final class DownloadIntentService {

    private static final AtomicInteger lastRequestCode = new AtomicInteger();

    /** Distinct, increasing codes for the life of the process. */
    public static int nextRequestCode() {
        return lastRequestCode.incrementAndGet();
    }
}
