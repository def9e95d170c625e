/*
 * Adds a genre tag to the base player screen and hands each track-info step to a helper bound to
 * this subclass, so those helpers can write trackInfoGenre. Each factory call builds a new helper
 * that holds this screen and, where one is given, the item.
 */
package com.ixlerel.dev14664.app669053;

/**
 * The audio screen with its own track-info helpers, which also keep the genre tag.
 */
public class Audioplayer_1586611981_aff75d055a extends Audioplayer_1586613152_a535c9d3db
{
    /**
     * The genre tag, shown in the description section of the track info.
     */
    String trackInfoGenre;

    @Override
    void refreshTrackInfoViews()
    {
        // A null or empty genre keeps trackDescription as it is. Either way the inherited refresh
        // runs afterwards and sees the result. Example: "Jazz" gives the metadata_genre string
        // formatted with "Jazz".
        if (trackInfoGenre != null && trackInfoGenre.length() > 0)
            trackDescription = getString(R.string.metadata_genre, trackInfoGenre);
        super.refreshTrackInfoViews();
    }

    @Override
    Dialogs.Callback createStreamInfoCallback(AudioItem item)
    {
        return new Audioplayer_1586611981_aff75d055a_StreamInfoCallback(this, item);
    }

    @Override
    TrackInfoCallback createTrackMetadataCallback(AudioItem item)
    {
        return new Audioplayer_1586611981_aff75d055a_TrackMetadataCallback(this, item);
    }

    @Override
    Runnable createTrackInfoFallback(AudioItem item)
    {
        return new Audioplayer_1586611981_aff75d055a_TrackInfoFallback(this, item);
    }

    @Override
    Runnable createTrackInfoFailure()
    {
        return new Audioplayer_1586611981_aff75d055a_TrackInfoFailure(this);
    }
}
