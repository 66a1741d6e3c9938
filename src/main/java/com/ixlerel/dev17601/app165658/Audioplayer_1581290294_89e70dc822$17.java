/*
 * Fills the owner's track-info fields for the stored item once track info arrives, then replaces
 * dialog 3 with dialog 2. Title and description always come from the audio item.
 */
package com.ixlerel.dev17601.app165658;

final class Audioplayer_1581290294_89e70dc822$17 implements TrackInfoListener {
        final Audioplayer_1581290294_89e70dc822 owner;
        final AudioItem audioItem;

        Audioplayer_1581290294_89e70dc822$17(Audioplayer_1581290294_89e70dc822 owner, AudioItem audioItem) {
            this.owner = owner;
            this.audioItem = audioItem;
        }

        @Override
        public final void onTrackInfo(TrackInfo trackInfo) {
            owner.removeDialog(3);
            owner.clearTrackInfoTask();
            owner.trackInfoTitle = audioItem.title;
            // Without track info, artist, album and year are blanked rather than left holding an
            // earlier track's values.
            if (trackInfo != null) {
                owner.trackInfoArtist = trackInfo.artist;
                owner.trackInfoAlbum = trackInfo.album;
                owner.trackInfoYear = trackInfo.year;
            } else {
                owner.trackInfoArtist = "";
                owner.trackInfoAlbum = "";
                owner.trackInfoYear = "";
            }
            owner.trackInfoShoutcast = "";
            owner.trackInfoDescription = audioItem.description;
            owner.resetTrackInfoScroll();
            // Set before clearPendingItem, unlike the fallback runnable, which clears the pending
            // item first.
            owner.showingTrackInfo = true;
            owner.clearPendingItem();
            owner.showDialog(2);
        }
    }
