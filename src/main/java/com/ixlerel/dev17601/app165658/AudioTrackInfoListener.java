package com.ixlerel.dev17601.app165658;

final class AudioTrackInfoListener implements TrackInfoListener {
    final Audioplayer_1581290294_89e70dc822 owner;
    final AudioItem item;

    AudioTrackInfoListener(Audioplayer_1581290294_89e70dc822 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before the fields are filled and dialog 2 is shown.
        owner.removeDialog(3);
        owner.clearTrackInfoTask();
        owner.trackInfoTitle = item.title;

        // A null info still shows the dialog, with empty artist, album and year instead of values
        // left over from an earlier track.
        if (info != null) {
            owner.trackInfoArtist = info.artist;
            owner.trackInfoAlbum = info.album;
            owner.trackInfoYear = info.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }

        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.resetTrackInfoScroll();
        owner.showingTrackInfo = true;
        owner.clearPendingItem();
        owner.showDialog(2);
    }
}
