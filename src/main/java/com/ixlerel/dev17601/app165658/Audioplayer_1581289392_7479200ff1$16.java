package com.ixlerel.dev17601.app165658;

//
// Listener that passes the load result for the captured audio item back to the activity.
//
final class Audioplayer_1581289392_7479200ff1$16 implements LoadListener
{
    final Audioplayer_1581290294_89e70dc822 outer;
    final AudioItem item;

    Audioplayer_1581289392_7479200ff1$16(Audioplayer_1581290294_89e70dc822 activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onLoaded(LoadResult result)
    {
        // Uses the item captured when this listener was created, not whichever item the activity
        // currently shows.
        outer.showTrackInfo(item, result);
    }

    @Override
    public final void onError(String message, int errorCode)
    {
        // Only error codes -3 and -1 store the message on the activity. All other codes are
        // ignored.
        if (errorCode == -3 || errorCode == -1)
        {
            outer.lastErrorHtml = message;
        }
    }
}
