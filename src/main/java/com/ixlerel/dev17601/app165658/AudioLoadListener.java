package com.ixlerel.dev17601.app165658;

final class AudioLoadListener implements AudioLoader.LoadListener {
    final Audioplayer_1581288905_d61d5033ff owner;
    final AudioItem item;

    AudioLoadListener(Audioplayer_1581288905_d61d5033ff owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onLoadResult(LoadResult result) {
        Audioplayer_1581288905_d61d5033ff.access$3300(owner, item, result);
    }

    @Override
    public final void onLoadMessage(String message, int close) {
        // Only close codes -3 and -1 record the message; every other code is ignored.
        if (close == -3 || close == -1)
            owner.loadErrorMessage = message;
    }
}
