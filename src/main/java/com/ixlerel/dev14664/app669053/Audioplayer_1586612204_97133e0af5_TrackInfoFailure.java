package com.ixlerel.dev14664.app669053;

import android.widget.Toast;

/**
 * Failure path that removes dialog 3 and shows a toast. The 1 is Toast.LENGTH_LONG.
 */
final class Audioplayer_1586612204_97133e0af5_TrackInfoFailure implements Runnable {
    final Audioplayer_1586612204_97133e0af5 player;

    Audioplayer_1586612204_97133e0af5_TrackInfoFailure(Audioplayer_1586612204_97133e0af5 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }
}
