package com.ixlerel.dev17601.app165658;

/**
 * Shows the track-info dialog without retrieved details. Title and description come from the item,
 * and the other fields are blanked as in the null-info case.
 */
final class Audioplayer_1581289392_7479200ff1$18
    implements Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        outer.clearTrackInfoTask();
        outer.clearPendingItem();
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.resetTrackInfoScroll();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    final Audioplayer_1581290294_89e70dc822 outer;
    final AudioItem item;

    Audioplayer_1581289392_7479200ff1$18(Audioplayer_1581290294_89e70dc822 activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}
