/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.ixlerel.dev17601.app165658;

import android.widget.Toast;

final class Audioplayer_1581290294_89e70dc822$19 implements Runnable {
	final Audioplayer_1581290294_89e70dc822 owner;
	Audioplayer_1581290294_89e70dc822$19(Audioplayer_1581290294_89e70dc822 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
