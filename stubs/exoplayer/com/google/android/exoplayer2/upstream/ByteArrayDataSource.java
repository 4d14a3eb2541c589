// Stand-in for ExoPlayer 2.10/2.11's ByteArrayDataSource (no library source copied).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class ByteArrayDataSource implements DataSource {

    private final byte[] data;

    public ByteArrayDataSource(byte[] data) {
        // Empty data is accepted here, while the library constructor rejects it.
        this.data = data;
    }

    @Override
    public InputStream open(Uri uri) {
        return new ByteArrayInputStream(data);
    }
}
