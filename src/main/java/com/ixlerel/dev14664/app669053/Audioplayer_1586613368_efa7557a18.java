package com.ixlerel.dev14664.app669053;

/**
 * The audio screen with its own track-info helpers.
 */
public class Audioplayer_1586613368_efa7557a18 extends Audioplayer_1586613152_a535c9d3db
{
    @Override
    Dialogs.Callback createStreamInfoCallback(AudioItem item)
    {
        return new Audioplayer_1586613368_efa7557a18$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackMetadataCallback(AudioItem item)
    {
        return new Audioplayer_1586613368_efa7557a18$17(this, item);
    }

    @Override
    Runnable createTrackInfoFallback(AudioItem item)
    {
        return new Audioplayer_1586613368_efa7557a18$18(this, item);
    }

    @Override
    Runnable createTrackInfoFailure()
    {
        return new Audioplayer_1586613368_efa7557a18$19(this);
    }
}
