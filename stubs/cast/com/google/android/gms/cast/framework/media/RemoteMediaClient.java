// Stand-in for the Cast SDK's RemoteMediaClient and the receiver device's player behind it.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The receiver holds the queue it is sent and plays it on the main looper's clock. Loading an item
 * buffers while the receiver reads its HLS playlist (the #EXTINF sum is the duration); a live
 * stream has no end. At an item's end the next one starts. Every change is reported to the
 * callbacks on the main looper; requests that change nothing are not reported.
 */
public class RemoteMediaClient {
    /**
     * Plays the queue inside the app instead of on a device. Timing comes from SystemClock and the
     * main looper, and each item's URL is fetched on a new thread to sum its HLS #EXTINF lengths.
     * Requests return nothing, unlike the Cast SDK, whose requests go to the receiver and return a
     * PendingResult.
     */
    private static final String TAG = "RemoteMediaClient";

    /**
     * Has only two callbacks, and the report runnable calls both on every change, while the Cast
     * SDK's Callback has more and calls onMetadataUpdated only for metadata changes.
     */
    public abstract static class Callback {
        public void onStatusUpdated() {
        }

        public void onMetadataUpdated() {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new ArrayList<>();
    private final MediaQueue mediaQueue = new MediaQueue();
    private final List<MediaQueueItem> queue = new ArrayList<>();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onStatusUpdated();
                callback.onMetadataUpdated();
            }
        }
    };

    private MediaStatus mediaStatus;
    private MediaQueueItem current;
    private int nextItemId = 1;
    private boolean buffered;
    private boolean playWhenReady;
    private long duration = -1;
    private long position;
    private long positionTime;
    private long liveEdge;
    private long liveEdgeTime;
    private double playbackRate = 1;
    private long[] activeTrackIds = new long[0];

    public void registerCallback(Callback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public MediaQueue getMediaQueue() {
        return mediaQueue;
    }

    /** Null until the first load; afterwards the last status the receiver reported. */
    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    public MediaQueueItem getCurrentItem() {
        return current;
    }

    public boolean isLiveStream() {
        return current != null && current.getMedia().getStreamType() == MediaInfo.STREAM_TYPE_LIVE;
    }

    public long getStreamDuration() {
        return current == null ? 0 : duration;
    }

    public long getApproximateLiveSeekableRangeEnd() {
        return isLiveStream() ? liveEdge + SystemClock.uptimeMillis() - liveEdgeTime : -1;
    }

    public long getApproximateStreamPosition() {
        if (current == null) {
            return 0;
        }
        long now = SystemClock.uptimeMillis();
        long at = playerState() == MediaStatus.PLAYER_STATE_PLAYING ?
                position + (long) ((now - positionTime) * playbackRate) : position;
        long end = isLiveStream() ? getApproximateLiveSeekableRangeEnd() : duration;
        return end >= 0 ? Math.min(at, end) : at;
    }

    public void play() {
        setPlayWhenReady(true);
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    public void stop() {
        queue.clear();
        start(null, 0);
    }

    public void seek(long position) {
        if (current == null) {
            return;
        }
        rebase();
        this.position = Math.max(position, 0);
        changed();
    }

    public void setPlaybackRate(double playbackRate) {
        if (this.playbackRate == playbackRate) {
            return;
        }
        rebase();
        this.playbackRate = playbackRate;
        changed();
    }

    public void setActiveMediaTracks(long[] trackIds) {
        if (Arrays.equals(activeTrackIds, trackIds)) {
            return;
        }
        activeTrackIds = trackIds.clone();
        changed();
    }

    /**
     * Only the request's media info and current time are used, so its autoplay flag and other
     * settings are dropped, unlike the Cast SDK.
     */
    public void load(MediaLoadRequestData request) {
        MediaQueueItem item = new MediaQueueItem.Builder(request.getMediaInfo()).build();
        queueLoad(new MediaQueueItem[]{item}, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, request.getCurrentTime(), null);
    }

    /**
     * repeatMode and customData are ignored, so play always moves on at an item's end and stops
     * after the last item, unlike the Cast SDK, which honours the repeat mode.
     */
    public void queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, long playPosition, JSONObject customData) {
        queue.clear();
        queueInsert(items, 0);
        start(startIndex < queue.size() ? queue.get(startIndex) : null, playPosition);
    }

    /** Item id 0 appends at the end of the queue. */
    public void queueInsertItems(MediaQueueItem[] items, int insertBeforeItemId, JSONObject customData) {
        queueInsert(items, insertBeforeItemId);
        changed();
    }

    /** Removing the current item starts the next remaining one. */
    public void queueRemoveItems(int[] itemIdsToRemove, JSONObject customData) {
        MediaQueueItem next = current;
        for (int i = queue.indexOf(current); next != null && contains(itemIdsToRemove, next.getItemId()); i++) {
            next = i + 1 < queue.size() ? queue.get(i + 1) : null;
        }
        for (Iterator<MediaQueueItem> it = queue.iterator(); it.hasNext(); ) {
            if (contains(itemIdsToRemove, it.next().getItemId())) {
                it.remove();
            }
        }
        if (next != current) {
            start(next, 0);
        } else {
            changed();
        }
    }

    public void queueJumpToItem(int itemId, long playPosition, JSONObject customData) {
        int index = indexOf(itemId);
        if (index >= 0) {
            start(queue.get(index), playPosition);
        }
    }

    private static boolean contains(int[] ids, int id) {
        for (int each : ids) {
            if (each == id) {
                return true;
            }
        }
        return false;
    }

    private int indexOf(int itemId) {
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).getItemId() == itemId) {
                return i;
            }
        }
        return -1;
    }

    private void queueInsert(MediaQueueItem[] items, int insertBeforeItemId) {
        int at = indexOf(insertBeforeItemId);
        at = at < 0 ? queue.size() : at;
        for (MediaQueueItem item : items) {
            item.setItemId(nextItemId++);
            queue.add(at++, item);
        }
    }

    private int playerState() {
        if (current == null) {
            return MediaStatus.PLAYER_STATE_IDLE;
        }
        if (!buffered) {
            return MediaStatus.PLAYER_STATE_BUFFERING;
        }
        return playWhenReady ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
    }

    private void setPlayWhenReady(boolean playWhenReady) {
        if (current == null || this.playWhenReady == playWhenReady) {
            return;
        }
        rebase();
        this.playWhenReady = playWhenReady;
        changed();
    }

    private void rebase() {
        position = getApproximateStreamPosition();
        positionTime = SystemClock.uptimeMillis();
    }

    private void start(final MediaQueueItem item, long playPosition) {
        current = item;
        buffered = false;
        duration = -1;
        position = liveEdge = Math.max(playPosition, 0);
        positionTime = liveEdgeTime = SystemClock.uptimeMillis();
        activeTrackIds = new long[0];
        if (item != null) {
            playWhenReady = item.getAutoplay();
            final String url = item.getMedia().getContentId();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long ms = -1;
                    try {
                        ms = readPlaylistMs(url);
                    } catch (IOException | RuntimeException e) {
                        Log.w(TAG, "Cannot load " + url, e);
                    }
                    final long loadedMs = ms;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loaded(item, loadedMs);
                        }
                    });
                }
            }).start();
        }
        changed();
    }

    /** A negative duration means the media could not be loaded: the receiver goes idle. */
    private void loaded(MediaQueueItem item, long ms) {
        if (item != current || buffered) {
            return;
        }
        if (ms < 0) {
            current = null;
        } else {
            buffered = true;
            duration = isLiveStream() ? -1 : ms;
            positionTime = SystemClock.uptimeMillis();
        }
        changed();
    }

    private void tick() {
        if (duration >= 0 && getApproximateStreamPosition() >= duration) {
            int next = queue.indexOf(current) + 1;
            start(next < queue.size() ? queue.get(next) : null, 0);
        } else {
            changed();
        }
    }

    /** Takes a new status report, reports it, and ticks once a second (or at the item's end) while playing. */
    private void changed() {
        if (current != null || mediaStatus != null) {
            mediaStatus = new MediaStatus(playerState(), getApproximateStreamPosition(), playbackRate,
                    activeTrackIds.clone(), queue);
        }
        handler.removeCallbacks(tick);
        if (playerState() == MediaStatus.PLAYER_STATE_PLAYING) {
            long untilEnd = duration < 0 ? 1000 : (long) ((duration - getApproximateStreamPosition()) / playbackRate);
            handler.postDelayed(tick, Math.max(0, Math.min(1000, untilEnd)));
        }
        handler.post(report);
    }

    /**
     * Fetches and parses the content itself, while the Cast SDK leaves reading the media to the
     * receiver.
     */
    private static long readPlaylistMs(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        double seconds = 0;
        boolean found = false;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",", 2)[0].trim());
                    found = true;
                }
            }
        }
        if (!found) {
            throw new IOException("Not an HLS media playlist: " + url);
        }
        return Math.round(seconds * 1000);
    }
}
