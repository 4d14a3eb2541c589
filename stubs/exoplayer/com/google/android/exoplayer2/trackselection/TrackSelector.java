// Stand-in for ExoPlayer 2.10/2.11's TrackSelector (no library source copied).
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
