/*
 * A Runnable that holds one activity; each run acts on that activity alone and uses no other
 * state.
 */
package com.ixlerel.dev17601.app165658;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports the failure with a toast.
 */
final class Audioplayer_1581289392_7479200ff1$19
    implements Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // The text comes from a string resource, so it follows the device locale.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1581290294_89e70dc822 outer;

    Audioplayer_1581289392_7479200ff1$19(Audioplayer_1581290294_89e70dc822 activity)
    {
        outer = activity;
    }
}
