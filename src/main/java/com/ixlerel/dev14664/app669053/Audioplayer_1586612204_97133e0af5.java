/*
 * Adds a title tag, separate from trackTitle, to the base player screen and hands each track-info
 * step to a helper bound to this subclass so those helpers can write the tag. Each factory call
 * builds a new helper.
 */
package com.ixlerel.dev14664.app669053;

/**
 * The audio screen with its own track-info helpers, which also keep the title tag.
 */
public class Audioplayer_1586612204_97133e0af5 extends Audioplayer_1586613152_a535c9d3db
{
    /**
     * The title tag, shown in the description section of the track info.
     */
    String title;

    @Override
    void refreshTrackInfoViews()
    {
        // A null or empty tag keeps trackDescription, and the inherited refresh always runs
        // afterwards. Example: a tag of "Blue" gives the metadata_title string formatted with
        // "Blue".
        if (title != null && title.length() > 0)
            trackDescription = getString(R.string.metadata_title, title);
        super.refreshTrackInfoViews();
    }

    @Override
    Dialogs.Callback createStreamInfoCallback(AudioItem item)
    {
        return new Audioplayer_1586612204_97133e0af5_StreamInfoCallback(this, item);
    }

    @Override
    TrackInfoCallback createTrackMetadataCallback(AudioItem item)
    {
        return new Audioplayer_1586612204_97133e0af5_TrackMetadataCallback(this, item);
    }

    @Override
    Runnable createTrackInfoFallback(AudioItem item)
    {
        return new Audioplayer_1586612204_97133e0af5_TrackInfoFallback(this, item);
    }

    @Override
    Runnable createTrackInfoFailure()
    {
        return new Audioplayer_1586612204_97133e0af5_TrackInfoFailure(this);
    }
}
