package com.ixlerel.dev14664.app669053;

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
        player.removeDialog(3);
        player.clearTrackInfoState();
        player.updateTrackInfoState();
        player.trackTitle = item.title;
        player.trackArtist = "";
        player.trackAlbum = "";
        player.title = "";
        player.refreshTrackInfoViews();
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
