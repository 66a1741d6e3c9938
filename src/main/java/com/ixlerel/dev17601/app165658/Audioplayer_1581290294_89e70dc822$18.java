/*
 * Fallback that shows the track-info dialog using only the item's title and description.
 */
package com.ixlerel.dev17601.app165658;

final class Audioplayer_1581290294_89e70dc822$18 implements Runnable {
        final Audioplayer_1581290294_89e70dc822 owner;
        final AudioItem audioItem;

        Audioplayer_1581290294_89e70dc822$18(Audioplayer_1581290294_89e70dc822 owner, AudioItem audioItem) {
            this.owner = owner;
            this.audioItem = audioItem;
        }

        @Override
        public final void run() {
            owner.removeDialog(3);
            owner.clearTrackInfoTask();
            // Artist, album, year and shoutcast fields are blanked so that values from an earlier
            // track never show.
            owner.clearPendingItem();
            owner.trackInfoTitle = audioItem.title;
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
            owner.trackInfoShoutcast = "";
            owner.trackInfoDescription = audioItem.description;
            owner.resetTrackInfoScroll();
            owner.showingTrackInfo = true;
            owner.showDialog(2);
        }
    }
