package com.ixlerel.dev17601.app165658;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1581288905_d61d5033ff owner;

    TrackInfoErrorRunnable(Audioplayer_1581288905_d61d5033ff owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Only dismisses dialog 3 and shows the toast; trackInfoLoaded and the info fields keep
        // their previous values.
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show();
    }
}
