/*
 * Uses the base screen's track fields and refresh as they are and differs only in its helpers.
 * Each factory call returns a fresh helper bound to this screen and, where given, the item, so the
 * callbacks write this screen's fields.
 */
package com.ixlerel.dev14664.app669053;

/**
 * The audio screen with its own track-info helpers.
 */
public class Audioplayer_1586613368_efa7557a18 extends Audioplayer_1586613152_a535c9d3db
{
    @Override
    Dialogs.Callback createStreamInfoCallback(AudioItem item)
    {
        return new Audioplayer_1586613368_efa7557a18_StreamInfoCallback(this, item);
    }

    @Override
    TrackInfoCallback createTrackMetadataCallback(AudioItem item)
    {
        return new Audioplayer_1586613368_efa7557a18_TrackMetadataCallback(this, item);
    }

    @Override
    Runnable createTrackInfoFallback(AudioItem item)
    {
        return new Audioplayer_1586613368_efa7557a18_TrackInfoFallback(this, item);
    }

    @Override
    Runnable createTrackInfoFailure()
    {
        return new Audioplayer_1586613368_efa7557a18_TrackInfoFailure(this);
    }
}
