// Stand-in for ExoPlayer 2.10/2.11's MimeTypes (no library source copied).
package com.google.android.exoplayer2.util;

public final class MimeTypes {

    public static final String TEXT_VTT = "text/vtt";

    private MimeTypes() {
    }
}
