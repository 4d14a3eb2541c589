// Stand-in for ExoPlayer 2.10/2.11's SingleSampleMediaSource (no library source copied).
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;

/** A side track such as subtitles: adds nothing to the duration and is not read. */
public final class SingleSampleMediaSource implements MediaSource {

    private SingleSampleMediaSource() {
    }

    @Override
    public long readDurationMs() {
        return 0;
    }

    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public SingleSampleMediaSource createMediaSource(Uri uri, Format format, long durationUs) {
            return new SingleSampleMediaSource();
        }
    }
}
