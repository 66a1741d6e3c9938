package com.ixlerel.dev17601.app165658;

final class AudioTrackInfoListener implements TrackInfoListener {
    final Audioplayer_1581288905_d61d5033ff owner;
    final AudioItem item;

    AudioTrackInfoListener(Audioplayer_1581288905_d61d5033ff owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before the fields are filled and dialog 2 is shown.
        owner.removeDialog(3);
        Audioplayer_1581288905_d61d5033ff.access$5300(owner);
        owner.infoTitle = item.title;

        // A null info still shows the dialog, with empty artist, album and genre instead of values
        // left over from an earlier track.
        if (info != null) {
            owner.infoArtist = info.artist;
            owner.infoAlbum = info.album;
            owner.infoGenre = info.genre;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }

        owner.infoComment = "";
        owner.infoUrl = item.url;
        Audioplayer_1581288905_d61d5033ff.access$5100(owner);
        owner.trackInfoLoaded = true;
        Audioplayer_1581288905_d61d5033ff.access$5500(owner);
        owner.showDialog(2);
    }
}
