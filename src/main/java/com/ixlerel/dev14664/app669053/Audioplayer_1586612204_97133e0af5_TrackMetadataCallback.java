/*
 * Receives the metadata result for the title-tag screen. The shown trackTitle is always the item's
 * own title, while the metadata's title goes only into the tag that becomes the description.
 * Example: item "Morning Show" with metadata title "Blue" shows "Morning Show" as the title and a
 * metadata_title description formatted with "Blue".
 */
package com.ixlerel.dev14664.app669053;

import static com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.DIALOG_GETTING_TRACK_INFO;
import static com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.DIALOG_TRACK_INFO;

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
        // The progress dialog is removed before the track-info dialog is shown.
        player.removeDialog(DIALOG_GETTING_TRACK_INFO);
        player.clearTrackInfoState();
        player.trackTitle = item.title;
        // Null metadata blanks the fields so values from the previous track do not linger.
        if (metadata != null) {
            // A non-null metadata object is copied as it is, so its null fields stay null; a null
            // title there leaves the description alone, just as "" does.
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
        player.showDialog(DIALOG_TRACK_INFO);
    }
}
