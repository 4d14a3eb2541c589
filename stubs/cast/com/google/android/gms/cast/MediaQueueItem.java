// Stand-in for the Cast SDK's MediaQueueItem (Google Play services); the receiver stamps item ids.
package com.google.android.gms.cast;

public class MediaQueueItem {
    private final MediaInfo media;
    private int itemId;
    private boolean autoplay = true;
    private double preloadTime;

    private MediaQueueItem(MediaInfo media) {
        this.media = media;
    }

    public MediaInfo getMedia() {
        return media;
    }

    public int getItemId() {
        return itemId;
    }

    /** Set by the receiver when the item joins its queue. */
    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public boolean getAutoplay() {
        return autoplay;
    }

    /** Seconds to play, or infinity to play the whole stream. */
    public double getPlaybackDuration() {
        return Double.POSITIVE_INFINITY;
    }

    public static class Builder {
        private final MediaQueueItem item;

        public Builder(MediaInfo media) {
            item = new MediaQueueItem(media);
        }

        public Builder setAutoplay(boolean autoplay) {
            item.autoplay = autoplay;
            return this;
        }

        public Builder setPreloadTime(double preloadTime) {
            item.preloadTime = preloadTime;
            return this;
        }

        public MediaQueueItem build() {
            return item;
        }
    }
}
