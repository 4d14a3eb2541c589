// Stand-in for ExoPlayer 2.10/2.11's CompositeMediaSource (no library source copied).
package com.google.android.exoplayer2.source;

public abstract class CompositeMediaSource implements MediaSource {
}
