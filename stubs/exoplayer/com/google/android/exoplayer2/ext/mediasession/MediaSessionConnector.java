// Stand-in for ExoPlayer 2.10/2.11's MediaSessionConnector (no library source copied).
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.Player;

/** Holds the session, its queue navigator and player; the app drives the session itself. */
public final class MediaSessionConnector {

    public interface QueueNavigator {
    }

    private final MediaSessionCompat mediaSession;
    private QueueNavigator queueNavigator;
    private Player player;

    public MediaSessionConnector(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
    }

    public void setQueueNavigator(QueueNavigator queueNavigator) {
        this.queueNavigator = queueNavigator;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }
}
