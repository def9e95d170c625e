/*
 * trackDescription is never assigned here, and the emptied title tag keeps the refresh override
 * from replacing it.
 */
package com.ixlerel.dev14664.app669053;

import static com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.DIALOG_GETTING_TRACK_INFO;
import static com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.DIALOG_TRACK_INFO;

/**
 * Fallback that shows track info with only the item name, every tag empty. Unlike the metadata
 * path, it prepares the dialog before filling the fields.
 */
final class Audioplayer_1586612204_97133e0af5_TrackInfoFallback implements Runnable {
    final Audioplayer_1586612204_97133e0af5 player;
    
    final AudioItem item;

    Audioplayer_1586612204_97133e0af5_TrackInfoFallback(Audioplayer_1586612204_97133e0af5 player, 
            AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(DIALOG_GETTING_TRACK_INFO);
        player.clearTrackInfoState();
        player.updateTrackInfoState();
        player.trackTitle = item.title;
        player.trackArtist = "";
        player.trackAlbum = "";
        player.title = "";
        // The refresh comes after the fields are set because the override reads the title tag; run
        // any earlier, it would still see the tag from before this step.
        player.refreshTrackInfoViews();
        player.showingTrackInfo = true;
        player.showDialog(DIALOG_TRACK_INFO);
    }
}
