// Stand-in for ExoPlayer 2.10/2.11's HlsPlaylistTracker (no library source copied).
package com.google.android.exoplayer2.source.hls.playlist;

import java.io.IOException;

public interface HlsPlaylistTracker {

    final class PlaylistStuckException extends IOException {
    }
}
