package com.ixlerel.dev14664.app669053;

import android.widget.Toast;

final class Audioplayer_1586612923_9cac3354b3$19 implements Runnable {
    final Audioplayer_1586612923_9cac3354b3 this$0;

    Audioplayer_1586612923_9cac3354b3$19(Audioplayer_1586612923_9cac3354b3 audioplayer_1586612923_9cac3354b3) {
        this.this$0 = audioplayer_1586612923_9cac3354b3;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // Dismisses dialog 3 without showing dialog 2. Duration 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
