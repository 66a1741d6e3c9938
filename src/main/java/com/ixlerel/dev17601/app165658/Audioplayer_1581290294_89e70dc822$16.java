/*
 * Forwards a load result for its stored audio item to the owner's showTrackInfo.
 */
package com.ixlerel.dev17601.app165658;

final class Audioplayer_1581290294_89e70dc822$16 implements LoadListener {
	final Audioplayer_1581290294_89e70dc822 owner;
	final AudioItem audioItem;

	Audioplayer_1581290294_89e70dc822$16(Audioplayer_1581290294_89e70dc822 owner, AudioItem audioItem) {
		this.owner = owner;
		this.audioItem = audioItem;
	}

	@Override
	public final void onLoaded(LoadResult loadResult) {
		owner.showTrackInfo(audioItem, loadResult);
	}

	@Override
	public final void onError(String errorText, int errorCode) {
		// Only these two error codes keep their text in lastErrorHtml. Any other code is ignored.
		if(errorCode == -3
				|| errorCode == -1) {
			owner.lastErrorHtml = errorText;
		}
	}
}
