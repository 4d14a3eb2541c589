// Stand-in for ExoPlayer 2.10/2.11's HttpDataSource (no library source copied).
package com.google.android.exoplayer2.upstream;

import java.util.HashMap;
import java.util.Map;

public interface HttpDataSource extends DataSource {

    final class RequestProperties {

        private final Map<String, String> properties = new HashMap<>();

        public synchronized void set(String name, String value) {
            properties.put(name, value);
        }

        /**
         * This returns a new mutable copy, where the library's snapshot is unmodifiable.
         */
        synchronized Map<String, String> getSnapshot() {
            return new HashMap<>(properties);
        }
    }
}
