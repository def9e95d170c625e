/*
 * Passes the player itself as the toast's context. No track field, title tag or showingTrackInfo
 * is changed, so earlier values remain and the track-info dialog is not opened here.
 */
package com.ixlerel.dev14664.app669053;

import static com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.DIALOG_GETTING_TRACK_INFO;

import android.widget.Toast;

/**
 * Failure path that removes the progress dialog and shows a toast.
 */
final class Audioplayer_1586612204_97133e0af5_TrackInfoFailure implements Runnable {
    final Audioplayer_1586612204_97133e0af5 player;

    Audioplayer_1586612204_97133e0af5_TrackInfoFailure(Audioplayer_1586612204_97133e0af5 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
