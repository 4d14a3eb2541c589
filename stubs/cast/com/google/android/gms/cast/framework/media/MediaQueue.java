// Stand-in for the Cast SDK's MediaQueue (Google Play services).
package com.google.android.gms.cast.framework.media;

public class MediaQueue {
    private int cacheCapacity;

    public void setCacheCapacity(int capacity) {
        cacheCapacity = capacity;
    }
}
