package com.ixlerel.dev17601.app165658;

final class ShowDialogRunnable implements Runnable {
    final Audioplayer_1581290294_89e70dc822 owner;
    final AudioItem item;

    ShowDialogRunnable(Audioplayer_1581290294_89e70dc822 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        // Fills only the title and description. Unlike AudioTrackInfoListener, clearPendingItem runs
        // before the fields are set instead of after.
        owner.removeDialog(3);
        owner.clearTrackInfoTask();
        owner.clearPendingItem();
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.resetTrackInfoScroll();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
