// Stand-in for ExoPlayer 2.10/2.11's BandwidthMeter (no library source copied).
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
