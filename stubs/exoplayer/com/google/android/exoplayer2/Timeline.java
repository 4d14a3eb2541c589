// Stand-in for ExoPlayer 2.10/2.11's Timeline (no library source copied).
package com.google.android.exoplayer2;

/** One window whose duration is known once its source has been read. */
public final class Timeline {

    static final Timeline EMPTY = new Timeline(C.TIME_UNSET);

    final long durationMs;

    Timeline(long durationMs) {
        this.durationMs = durationMs;
    }
}
