package com.ixlerel.dev14664.app669053;

/**
 * Fills the player's track fields from the loaded metadata and shows the track-info dialog.
 */
final class Audioplayer_1586612204_97133e0af5_TrackMetadataCallback implements TrackInfoCallback {
    final Audioplayer_1586612204_97133e0af5 player;
    final AudioItem item;

    Audioplayer_1586612204_97133e0af5_TrackMetadataCallback(Audioplayer_1586612204_97133e0af5 player,
            AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackMetadata(TrackMetadata metadata) {
        // Dialog 3 is removed before dialog 2 is shown.
        player.removeDialog(3);
        player.clearTrackInfoState();
        player.trackTitle = item.title;
        // Null metadata blanks the fields so values from the previous track do not linger.
        if (metadata != null) {
            player.trackArtist = metadata.artist;
            player.trackAlbum = metadata.album;
            player.title = metadata.title;
        } else {
            player.trackArtist = "";
            player.trackAlbum = "";
            player.title = "";
        }
        player.refreshTrackInfoViews();
        // Flag is set before the dialog is prepared and shown.
        player.showingTrackInfo = true;
        player.updateTrackInfoState();
        player.showDialog(2);
    }
}
