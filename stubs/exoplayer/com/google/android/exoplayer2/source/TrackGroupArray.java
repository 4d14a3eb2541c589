// Stand-in for ExoPlayer 2.10/2.11's TrackGroupArray (no library source copied).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
