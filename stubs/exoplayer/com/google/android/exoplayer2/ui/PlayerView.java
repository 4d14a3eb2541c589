// Stand-in for ExoPlayer 2.10/2.11's PlayerView (no library source copied).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.util.Util;

import java.util.Formatter;
import java.util.Locale;

/**
 * No video surface. Inflates the controller layout named by the app:controller_layout_id attribute
 * (else the app's exo_player_control_view layout) and drives its exo_progress, exo_position,
 * exo_duration, exo_play and exo_pause views, found by id name in the app package.
 */
public class PlayerView extends FrameLayout {

    private static final int UPDATE_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final StringBuilder timeText = new StringBuilder();
    private final Formatter timeFormatter = new Formatter(timeText, Locale.getDefault());
    private final Runnable updater = this::updateControls;
    private final Runnable hider = () -> this.controller.setVisibility(GONE);
    private final Player.EventListener listener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            refresh();
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            updateControls();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            updateControls();
        }
    };

    private View controller;
    private TimeBar timeBar;
    private TextView positionView;
    private TextView durationView;
    private View playButton;
    private View pauseButton;
    private Player player;
    private int controllerShowTimeoutMs = 5000;
    private boolean scrubbing;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int layout = 0;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("controller_layout_id".equals(attrs.getAttributeName(i))) {
                layout = attrs.getAttributeResourceValue(i, 0);
            }
        }
        if (layout == 0) {
            layout = getResources().getIdentifier("exo_player_control_view", "layout", context.getPackageName());
        }
        if (layout == 0) {
            return;
        }
        controller = LayoutInflater.from(context).inflate(layout, this, false);
        addView(controller);
        timeBar = (TimeBar) find("exo_progress");
        positionView = (TextView) find("exo_position");
        durationView = (TextView) find("exo_duration");
        playButton = find("exo_play");
        pauseButton = find("exo_pause");
        if (timeBar != null) {
            timeBar.addListener(new TimeBar.OnScrubListener() {
                @Override
                public void onScrubStart(TimeBar bar, long position) {
                    scrubbing = true;
                    handler.removeCallbacks(hider);
                }

                @Override
                public void onScrubMove(TimeBar bar, long position) {
                    if (positionView != null) {
                        positionView.setText(Util.getStringForTime(timeText, timeFormatter, position));
                    }
                }

                @Override
                public void onScrubStop(TimeBar bar, long position, boolean canceled) {
                    scrubbing = false;
                    if (!canceled && player != null) {
                        player.seekTo(position);
                    }
                    showController();
                }
            });
        }
        if (playButton != null) {
            // An idle player is not prepared again here, whereas ExoPlayer's control view asks its
            // PlaybackPreparer, when one is set, to prepare before playing.
            playButton.setOnClickListener(v -> {
                if (player.getPlaybackState() == Player.STATE_ENDED) {
                    player.seekTo(0);
                }
                player.setPlayWhenReady(true);
            });
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(v -> player.setPlayWhenReady(false));
        }
    }

    private View find(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : controller.findViewById(id);
    }

    private boolean playing() {
        return player != null && player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady();
    }

    private void showController() {
        controller.setVisibility(VISIBLE);
        handler.removeCallbacks(hider);
        if (controllerShowTimeoutMs > 0 && playing()) {
            handler.postDelayed(hider, controllerShowTimeoutMs);
        }
    }

    private void refresh() {
        updateControls();
        if (controller != null && (controller.getVisibility() == VISIBLE || !playing())) {
            showController();
        }
    }

    private void updateControls() {
        handler.removeCallbacks(updater);
        if (controller == null) {
            return;
        }
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        long position = player == null ? 0 : player.getCurrentPosition();
        if (timeBar != null) {
            timeBar.setDuration(duration);
            timeBar.setPosition(position);
        }
        if (durationView != null) {
            durationView.setText(Util.getStringForTime(timeText, timeFormatter, duration));
        }
        if (positionView != null && !scrubbing) {
            positionView.setText(Util.getStringForTime(timeText, timeFormatter, position));
        }
        int state = player == null ? Player.STATE_IDLE : player.getPlaybackState();
        boolean showPause = player != null && player.getPlayWhenReady() && state != Player.STATE_IDLE && state != Player.STATE_ENDED;
        if (playButton != null) {
            playButton.setVisibility(showPause ? GONE : VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? VISIBLE : GONE);
        }
        // Progress refreshes every 500 ms and only while playing, whereas ExoPlayer's control view
        // times updates to whole seconds of media and keeps refreshing, about once a second, while
        // paused or buffering.
        if (playing()) {
            handler.postDelayed(updater, UPDATE_MS);
        }
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(listener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(listener);
        }
        refresh();
    }

    public int getControllerShowTimeoutMs() {
        return controllerShowTimeoutMs;
    }

    /** Restarts the hide countdown when the controller is showing. */
    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
        if (controller != null && controller.getVisibility() == VISIBLE) {
            showController();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (controller == null || player == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (controller.getVisibility() == VISIBLE) {
            hider.run();
        } else {
            showController();
        }
        return true;
    }
}
