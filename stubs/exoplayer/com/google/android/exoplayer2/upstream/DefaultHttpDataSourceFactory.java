// Stand-in for ExoPlayer 2.10/2.11's DefaultHttpDataSourceFactory (no library source copied).
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** Opens each URI with HttpURLConnection, sending the user agent and the default request properties. */
public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

    private static final int TIMEOUT_MS = 8000;

    private final String userAgent;
    private final HttpDataSource.RequestProperties defaultRequestProperties = new HttpDataSource.RequestProperties();

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
        // The transfer listener is dropped here, while the library factory passes it to every data
        // source it creates.
        this.userAgent = userAgent;
    }

    public HttpDataSource.RequestProperties getDefaultRequestProperties() {
        return defaultRequestProperties;
    }

    @Override
    public DataSource createDataSource() {
        return uri -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("User-Agent", userAgent);
            for (Map.Entry<String, String> property : defaultRequestProperties.getSnapshot().entrySet()) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
            int code = connection.getResponseCode();
            // A code outside 2xx throws a plain IOException here, where the library throws
            // InvalidResponseCodeException.
            if (code < 200 || code > 299) {
                connection.disconnect();
                throw new IOException("Response code: " + code + " for " + uri);
            }
            return connection.getInputStream();
        };
    }
}
