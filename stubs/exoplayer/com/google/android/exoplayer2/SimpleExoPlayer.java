// Stand-in for ExoPlayer 2.10/2.11's SimpleExoPlayer (no library source copied).
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays nothing: reads its source's duration on a background thread, then moves the position on
 * the main looper's clock at the playback speed. A live source has no duration: it plays on and is
 * read again every 10 s until it has one.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private static final int TICK_MS = 200;
    private static final int RELOAD_MS = 10000;
    private static final int TIMELINE_CHANGE_REASON_PREPARED = 0;
    private static final int TIMELINE_CHANGE_REASON_RESET = 1;
    private static final int TIMELINE_CHANGE_REASON_DYNAMIC = 2;
    private static final int DISCONTINUITY_REASON_SEEK = 1;
    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    private interface Call {
        void on(EventListener listener);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    // Calls made from inside a listener wait until the current one has reached every listener.
    private final ArrayDeque<Runnable> pendingCalls = new ArrayDeque<>();
    private final Runnable tick = this::tick;

    private Timeline timeline = Timeline.EMPTY;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f, 1f);
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long position;
    private long positionTime;
    private int loadId;
    private MediaSource mediaSource;
    private final Runnable reload = () -> read(loadId);

    SimpleExoPlayer() {
    }

    private boolean playing() {
        return state == STATE_READY && playWhenReady;
    }

    private void send(Call call) {
        boolean idle = pendingCalls.isEmpty();
        pendingCalls.addLast(() -> {
            for (EventListener listener : listeners) {
                call.on(listener);
            }
        });
        if (!idle) {
            return;
        }
        while (!pendingCalls.isEmpty()) {
            pendingCalls.peekFirst().run();
            pendingCalls.removeFirst();
        }
    }

    private void sync() {
        position = getCurrentPosition();
        positionTime = SystemClock.uptimeMillis();
    }

    private void change(int newState, boolean newPlayWhenReady) {
        if (newState == state && newPlayWhenReady == playWhenReady) {
            return;
        }
        boolean wasPlaying = playing();
        sync();
        state = newState;
        playWhenReady = newPlayWhenReady;
        boolean isPlaying = playing();
        send(l -> l.onPlayerStateChanged(newPlayWhenReady, newState));
        if (isPlaying != wasPlaying) {
            send(l -> l.onIsPlayingChanged(isPlaying));
        }
        handler.removeCallbacks(tick);
        if (isPlaying) {
            handler.postDelayed(tick, TICK_MS);
        }
    }

    private void tick() {
        if (timeline.durationMs != C.TIME_UNSET && getCurrentPosition() >= timeline.durationMs) {
            change(STATE_ENDED, playWhenReady);
        } else if (playing()) {
            handler.postDelayed(tick, TICK_MS);
        }
    }

    private void loaded(int id, long durationMs) {
        if (id != loadId) {
            return;
        }
        boolean prepared = state == STATE_BUFFERING;
        if (durationMs == C.TIME_UNSET) {
            handler.postDelayed(reload, RELOAD_MS);
            if (!prepared) {
                return;
            }
        }
        sync();
        timeline = new Timeline(durationMs);
        position = durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
        Timeline changed = timeline;
        send(l -> l.onTimelineChanged(changed, null, prepared ? TIMELINE_CHANGE_REASON_PREPARED : TIMELINE_CHANGE_REASON_DYNAMIC));
        if (prepared) {
            send(l -> l.onLoadingChanged(false));
            change(STATE_READY, playWhenReady);
        }
    }

    private void failed(int id, IOException cause) {
        if (id != loadId) {
            return;
        }
        ExoPlaybackException error = new ExoPlaybackException(cause);
        send(l -> l.onLoadingChanged(false));
        send(l -> l.onPlayerError(error));
        change(STATE_IDLE, playWhenReady);
    }

    private void read(int id) {
        MediaSource source = mediaSource;
        new Thread(() -> {
            Runnable result;
            try {
                long durationMs = source.readDurationMs();
                result = () -> loaded(id, durationMs);
            } catch (IOException | RuntimeException e) {
                IOException cause = e instanceof IOException ? (IOException) e : new IOException(e);
                result = () -> failed(id, cause);
            }
            handler.post(result);
        }, "ExoPlayer:Loader").start();
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        int id = ++loadId;
        this.mediaSource = mediaSource;
        handler.removeCallbacks(reload);
        position = 0;
        positionTime = SystemClock.uptimeMillis();
        if (timeline != Timeline.EMPTY) {
            timeline = Timeline.EMPTY;
            send(l -> l.onTimelineChanged(Timeline.EMPTY, null, TIMELINE_CHANGE_REASON_RESET));
        }
        send(l -> l.onLoadingChanged(true));
        change(STATE_BUFFERING, playWhenReady);
        read(id);
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        change(state, playWhenReady);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo(0, positionMs);
    }

    /**
     * windowIndex is ignored here, whereas ExoPlayer throws IllegalSeekPositionException for an
     * index past the end of a non-empty timeline.
     */
    @Override
    public void seekTo(int windowIndex, long positionMs) {
        long durationMs = timeline.durationMs;
        positionTime = SystemClock.uptimeMillis();
        position = Math.max(0, durationMs == C.TIME_UNSET ? positionMs : Math.min(positionMs, durationMs));
        send(l -> l.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK));
        if (state == STATE_ENDED && position < durationMs) {
            change(STATE_READY, playWhenReady);
        }
        handler.post(() -> send(EventListener::onSeekProcessed));
    }

    @Override
    public long getCurrentPosition() {
        if (!playing()) {
            return position;
        }
        long elapsed = (long) ((SystemClock.uptimeMillis() - positionTime) * playbackParameters.speed);
        return timeline.durationMs == C.TIME_UNSET ? position + elapsed : Math.min(position + elapsed, timeline.durationMs);
    }

    /**
     * While the source is live this gives C.TIME_UNSET, whereas ExoPlayer reports the length of
     * the current live window.
     */
    @Override
    public long getDuration() {
        return timeline.durationMs;
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        PlaybackParameters parameters = playbackParameters == null ? new PlaybackParameters(1f, 1f) : playbackParameters;
        if (parameters.equals(this.playbackParameters)) {
            return;
        }
        sync();
        this.playbackParameters = parameters;
        send(l -> l.onPlaybackParametersChanged(parameters));
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    /**
     * Always three renderers here, whereas ExoPlayer counts the renderers its RenderersFactory
     * built, which with the default factory also include metadata and camera-motion ones.
     */
    @Override
    public int getRendererCount() {
        return RENDERER_TYPES.length;
    }

    @Override
    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    @Override
    public void release() {
        sync();
        loadId++;
        state = STATE_IDLE;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }
}
