// Stand-in for ExoPlayer 2.10/2.11's MergingMediaSource (no library source copied).
package com.google.android.exoplayer2.source;

import java.io.IOException;

/** Plays its sources side by side; the first one gives the duration. */
public final class MergingMediaSource extends CompositeMediaSource {

    private final MediaSource[] mediaSources;

    public MergingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }

    @Override
    public long readDurationMs() throws IOException {
        return mediaSources[0].readDurationMs();
    }
}
