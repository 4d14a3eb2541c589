// Stand-in for ExoPlayer 2.10/2.11's TransferListener (no library source copied).
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
