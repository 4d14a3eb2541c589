// Stand-in for the Cast SDK's MediaStatus (Google Play services): one report of the receiver's state.
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

public class MediaStatus {
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;
    public static final int REPEAT_MODE_REPEAT_OFF = 0;

    private final int playerState;
    private final long streamPosition;
    private final double playbackRate;
    private final long[] activeTrackIds;
    private List<MediaQueueItem> queueItems;

    public MediaStatus(int playerState, long streamPosition, double playbackRate, long[] activeTrackIds,
                       List<MediaQueueItem> queueItems) {
        this.playerState = playerState;
        this.streamPosition = streamPosition;
        this.playbackRate = playbackRate;
        this.activeTrackIds = activeTrackIds;
        this.queueItems = new ArrayList<>(queueItems);
    }

    public int getPlayerState() {
        return playerState;
    }

    public long getStreamPosition() {
        return streamPosition;
    }

    public double getPlaybackRate() {
        return playbackRate;
    }

    public long[] getActiveTrackIds() {
        return activeTrackIds;
    }

    public int getQueueItemCount() {
        return queueItems == null ? 0 : queueItems.size();
    }

    public MediaQueueItem getQueueItem(int index) {
        return index >= 0 && index < getQueueItemCount() ? queueItems.get(index) : null;
    }

    public MediaQueueItem getItemByIndex(int index) {
        return getQueueItem(index);
    }

    public void setQueueItems(List<MediaQueueItem> queueItems) {
        this.queueItems = queueItems;
    }
}
