// Stand-in for ExoPlayer 2.10/2.11's ExoPlayer (no library source copied).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {

    void prepare(MediaSource mediaSource);
}
