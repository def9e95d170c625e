package com.ixlerel.dev14664.app669053;

final class Audioplayer_1586612923_9cac3354b3$16 implements Dialogs.Callback {
    final Audioplayer_1586612923_9cac3354b3 this$0;
    final AudioItem val$item;

    Audioplayer_1586612923_9cac3354b3$16(Audioplayer_1586612923_9cac3354b3 audioplayer_1586612923_9cac3354b3, AudioItem audioItem) {
        this.this$0 = audioplayer_1586612923_9cac3354b3;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Hands the received track info to the outer activity together with the item captured at
        // creation.
        this.this$0.showTrackInfo(this.val$item, trackInfo);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 store the message. Every other error code is ignored.
        if (code == -3 || code == -1) {
            this.this$0.lastBadHtml = message;
        }
    }
}
