// Stand-in for ExoPlayer 2.10/2.11's ExtractorMediaSource (no library source copied).
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/** A downloaded lesson: its file must hold an HLS playlist. */
public final class ExtractorMediaSource implements MediaSource {

    private final DataSource.Factory dataSourceFactory;
    private final Uri uri;

    private ExtractorMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    /**
     * Reads the file as an HLS playlist, whereas ExoPlayer's ExtractorMediaSource extracts
     * progressive media such as MP4 and parses no playlists.
     */
    @Override
    public long readDurationMs() throws IOException {
        return MediaSource.readPlaylistMs(dataSourceFactory, uri);
    }

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(dataSourceFactory, uri);
        }
    }
}
