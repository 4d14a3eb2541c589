// Stand-in for ExoPlayer 2.10/2.11's Format (no library source copied).
package com.google.android.exoplayer2;

/**
 * Builds only text formats and exposes no fields, unlike ExoPlayer's Format.
 */
public final class Format {

    private final String id;
    private final String sampleMimeType;
    private final int selectionFlags;
    private final String language;

    private Format(String id, String sampleMimeType, int selectionFlags, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.selectionFlags = selectionFlags;
        this.language = language;
    }

    public static Format createTextSampleFormat(String id, String sampleMimeType, int selectionFlags, String language) {
        return new Format(id, sampleMimeType, selectionFlags, language);
    }
}
