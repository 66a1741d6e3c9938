package com.ixlerel.dev17601.app165658;

/**
 * Fills the activity's track fields from the retrieved info, then swaps dialog 3 for dialog 2.
 */
final class Audioplayer_1581289392_7479200ff1$17
    implements TrackInfoListener
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        outer.clearTrackInfoTask();
        outer.trackInfoTitle = item.title;
        // With null info, artist, album and year become empty strings, so values from the
        // previous track never remain.
        if (trackinfo != null)
        {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoYear = trackinfo.year;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        // All fields are set, and the scroll position is reset, before the dialog is shown.
        outer.resetTrackInfoScroll();
        outer.showingTrackInfo = true;
        outer.clearPendingItem();
        outer.showDialog(2);
    }

    final Audioplayer_1581290294_89e70dc822 outer;
    final AudioItem item;

    Audioplayer_1581289392_7479200ff1$17(Audioplayer_1581290294_89e70dc822 activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}
