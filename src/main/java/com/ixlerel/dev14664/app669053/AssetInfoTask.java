/*
 * Hands a bundled asset's descriptor to the metadata retriever of TrackInfoTask.Tags, which does
 * the tag reading.
 */
package com.ixlerel.dev14664.app669053;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a bundled file.
 */
public class AssetInfoTask extends TrackInfoTask.Tags<AssetFileDescriptor> {

    public AssetInfoTask(TrackInfoCallback callback, Runnable failure) {
        super(callback, failure);
    }

    @Override
    void setDataSource(MediaMetadataRetriever retriever, AssetFileDescriptor file) throws IOException {
        try {
            // An asset descriptor points into the packaged file, so the start offset and length
            // are needed to read only this asset. The finally block closes the descriptor even
            // when setDataSource throws.
            retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
        } finally {
            file.close();
        }
    }
}
