/*
 * Callback bound to one owner and item at construction that hands a completed load to the owner's
 * track-info display and records the message of some errors on the owner.
 */
package com.ixlerel.dev17601.app165658;

final class AudioLoadListener implements LoadListener {
    final Audioplayer_1581290294_89e70dc822 owner;
    final AudioItem item;

    AudioLoadListener(Audioplayer_1581290294_89e70dc822 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        // The result is shown together with the item captured at construction.
        owner.showTrackInfo(item, result);
    }

    @Override
    public final void onError(String message, int errorCode) {
        // Only error codes -3 and -1 record the message; every other code is ignored.
        if (errorCode == -3 || errorCode == -1)
            owner.lastErrorHtml = message;
    }
}
