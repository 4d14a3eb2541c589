// Stand-in for ExoPlayer 2.10/2.11's DefaultBandwidthMeter (no library source copied).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}
