// Stand-in for the download manager library's (Fetch) listener; called on the main thread.
package com.tonyodev.fetch2;

public interface FetchListener {
    default void onQueued(Download download) {}

    default void onProgress(Download download) {}

    default void onCompleted(Download download) {}

    default void onError(Download download) {}

    default void onPaused(Download download) {}

    default void onResumed(Download download) {}

    default void onRemoved(Download download) {}

    default void onDeleted(Download download) {}
}
