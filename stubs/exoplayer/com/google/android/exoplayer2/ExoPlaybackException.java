// Stand-in for ExoPlayer 2.10/2.11's ExoPlaybackException (no library source copied).
package com.google.android.exoplayer2;

import java.io.IOException;

/** Only source errors occur here: the media source could not be read. */
public final class ExoPlaybackException extends Exception {

    public static final int TYPE_SOURCE = 0;

    public final int type = TYPE_SOURCE;

    ExoPlaybackException(IOException cause) {
        super(cause);
    }

    public IOException getSourceException() {
        return (IOException) getCause();
    }
}
