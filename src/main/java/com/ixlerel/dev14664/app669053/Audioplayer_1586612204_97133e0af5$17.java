package com.ixlerel.dev14664.app669053;

/**
 * Fills the player's track fields from the loaded metadata and shows the track-info dialog.
 */
final class Audioplayer_1586612204_97133e0af5$17 implements TrackInfoCallback {
    final Audioplayer_1586612204_97133e0af5 player;
    final AudioItem item;

    Audioplayer_1586612204_97133e0af5$17(Audioplayer_1586612204_97133e0af5 player,
            AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackMetadata(TrackMetadata metadata) {
        // Dialog 3 is removed before dialog 2 is shown.
        player.removeDialog(3);
        Audioplayer_1586612204_97133e0af5.clearTrackInfo(player);
        player.itemName = item.name;
        // Null metadata blanks the fields so values from the previous track do not linger. Genre
        // is always cleared.
        if (metadata != null) {
            player.artist = metadata.artist;
            player.album = metadata.album;
            player.title = metadata.title;
        } else {
            player.artist = "";
            player.album = "";
            player.title = "";
        }
        player.genre = "";
        player.itemUri = item.uri;
        Audioplayer_1586612204_97133e0af5.updateTrackInfoView(player);
        // Flag is set before the dialog is prepared and shown.
        player.trackInfoLoaded = true;
        Audioplayer_1586612204_97133e0af5.prepareTrackInfoDialog(player);
        player.showDialog(2);
    }
}
