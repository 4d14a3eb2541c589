// Stand-in for ExoPlayer 2.10/2.11's TimeBar (no library source copied).
package com.google.android.exoplayer2.ui;

/**
 * The library's TimeBar also declares setBufferedPosition and setEnabled, which this stub lacks.
 */
public interface TimeBar {

    void addListener(OnScrubListener listener);

    void removeListener(OnScrubListener listener);

    void setPosition(long position);

    void setDuration(long duration);

    interface OnScrubListener {

        void onScrubStart(TimeBar timeBar, long position);

        void onScrubMove(TimeBar timeBar, long position);

        void onScrubStop(TimeBar timeBar, long position, boolean canceled);
    }
}
