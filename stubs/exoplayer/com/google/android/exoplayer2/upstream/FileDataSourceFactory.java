// Stand-in for ExoPlayer 2.10/2.11's FileDataSourceFactory (no library source copied).
package com.google.android.exoplayer2.upstream;

import java.io.FileInputStream;

public final class FileDataSourceFactory implements DataSource.Factory {

    @Override
    public DataSource createDataSource() {
        return uri -> new FileInputStream(uri.getPath());
    }
}
