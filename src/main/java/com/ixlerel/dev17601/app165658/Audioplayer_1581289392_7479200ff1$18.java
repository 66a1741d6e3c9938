package com.ixlerel.dev17601.app165658;

/**
 * Shows the track-info dialog without retrieved details. Title and path come from the item, and
 * the other fields are blanked as in the null-info case.
 */
final class Audioplayer_1581289392_7479200ff1$18
    implements Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        outer.stopProgress();
        outer.stopLoadingTrackInfo();
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        outer.trackComment = "";
        outer.trackPath = item.path;
        outer.updateTrackInfoDialog();
        outer.trackInfoShown = true;
        outer.showDialog(2);
    }

    final Audioplayer_1581289392_7479200ff1 outer;
    final AudioItem item;

    Audioplayer_1581289392_7479200ff1$18(Audioplayer_1581289392_7479200ff1 activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}
