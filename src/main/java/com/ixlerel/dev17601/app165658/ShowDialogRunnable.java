package com.ixlerel.dev17601.app165658;

final class ShowDialogRunnable implements Runnable {
    final Audioplayer_1581288905_d61d5033ff owner;
    final AudioItem item;

    ShowDialogRunnable(Audioplayer_1581288905_d61d5033ff owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        // Fills only the title and URL. Unlike AudioTrackInfoListener, access$5500 runs before the
        // fields are set instead of after.
        owner.removeDialog(3);
        Audioplayer_1581288905_d61d5033ff.access$5300(owner);
        Audioplayer_1581288905_d61d5033ff.access$5500(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoUrl = item.url;
        Audioplayer_1581288905_d61d5033ff.access$5100(owner);
        owner.trackInfoLoaded = true;
        owner.showDialog(2);
    }
}
