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
        outer.stopProgress();
        outer.trackTitle = item.title;
        // With null info, artist, album and genre become empty strings, so values from the
        // previous track never remain.
        if (trackinfo != null)
        {
            outer.trackArtist = trackinfo.artist;
            outer.trackAlbum = trackinfo.album;
            outer.trackGenre = trackinfo.genre;
        } else
        {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackGenre = "";
        }
        outer.trackComment = "";
        outer.trackPath = item.path;
        // All fields are set before updateTrackInfoDialog reads them, and the dialog is refreshed
        // before it is shown.
        outer.updateTrackInfoDialog();
        outer.trackInfoShown = true;
        outer.stopLoadingTrackInfo();
        outer.showDialog(2);
    }

    final Audioplayer_1581289392_7479200ff1 outer;
    final AudioItem item;

    Audioplayer_1581289392_7479200ff1$17(Audioplayer_1581289392_7479200ff1 activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}
