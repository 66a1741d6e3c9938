package com.ixlerel.dev17601.app165658;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1581290294_89e70dc822 owner;

    TrackInfoErrorRunnable(Audioplayer_1581290294_89e70dc822 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Only dismisses dialog 3 and shows the toast; showingTrackInfo and the info fields keep
        // their previous values.
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show();
    }
}
