// Stand-in for ExoPlayer 2.10/2.11's PlayerNotificationManager (no library source copied).
package com.google.android.exoplayer2.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.Util;

/**
 * Posts a plain notification (the adapter's title, text and content intent; no actions) while its
 * player is buffering or ready, and cancels it otherwise or when the player is unset.
 */
public class PlayerNotificationManager {

    public interface MediaDescriptionAdapter {

        String getCurrentContentTitle(Player player);

        PendingIntent createCurrentContentIntent(Player player);

        String getCurrentContentText(Player player);

        default String getCurrentSubText(Player player) {
            return null;
        }

        Bitmap getCurrentLargeIcon(Player player, BitmapCallback callback);
    }

    public interface NotificationListener {

        default void onNotificationStarted(int notificationId, Notification notification) {
        }

        default void onNotificationCancelled(int notificationId) {
        }

        default void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
        }

        default void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
        }
    }

    /** Never handed out: the large icon is taken as the adapter returns it. */
    public static final class BitmapCallback {

        private BitmapCallback() {
        }
    }

    private final Context context;
    private final String channelId;
    private final int notificationId;
    private final MediaDescriptionAdapter adapter;
    private final NotificationManager notificationManager;
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Only state changes rebuild the notification here, whereas ExoPlayer's manager also
            // does so on timeline, position-discontinuity and other player events, so a new title
            // shows only after the next state change.
            update();
        }
    };
    private NotificationListener notificationListener;
    private Player player;
    private boolean started;

    private PlayerNotificationManager(Context context, String channelId, int notificationId, MediaDescriptionAdapter adapter) {
        this.context = context.getApplicationContext();
        this.channelId = channelId;
        this.notificationId = notificationId;
        this.adapter = adapter;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static PlayerNotificationManager createWithNotificationChannel(Context context, String channelId, int channelName, int notificationId, MediaDescriptionAdapter mediaDescriptionAdapter) {
        if (Util.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(channelId, context.getString(channelName), NotificationManager.IMPORTANCE_LOW));
        }
        return new PlayerNotificationManager(context, channelId, notificationId, mediaDescriptionAdapter);
    }

    public void setNotificationListener(NotificationListener notificationListener) {
        this.notificationListener = notificationListener;
    }

    public void setPlayer(Player player) {
        // There is no thread check here, whereas ExoPlayer's setPlayer throws unless it is called
        // on the main thread.
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(playerListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(playerListener);
        }
        update();
    }

    // The plain notification has no actions, so these change nothing.
    public void setFastForwardIncrementMs(long fastForwardMs) {
    }

    public void setRewindIncrementMs(long rewindMs) {
    }

    public void setUseNavigationActions(boolean useNavigationActions) {
    }

    private void update() {
        int state = player == null ? Player.STATE_IDLE : player.getPlaybackState();
        if (state != Player.STATE_BUFFERING && state != Player.STATE_READY) {
            cancel();
            return;
        }
        boolean ongoing = player.getPlayWhenReady();
        // The small icon is fixed to the platform play drawable here, whereas ExoPlayer's manager
        // defaults to its own notification icon and lets the app change it.
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(adapter.getCurrentContentTitle(player))
                .setContentText(adapter.getCurrentContentText(player))
                .setSubText(adapter.getCurrentSubText(player))
                .setContentIntent(adapter.createCurrentContentIntent(player))
                .setLargeIcon(adapter.getCurrentLargeIcon(player, null))
                .setOngoing(ongoing)
                .setShowWhen(false)
                .build();
        notificationManager.notify(notificationId, notification);
        boolean first = !started;
        started = true;
        if (notificationListener != null) {
            if (first) {
                notificationListener.onNotificationStarted(notificationId, notification);
            }
            notificationListener.onNotificationPosted(notificationId, notification, ongoing);
        }
    }

    private void cancel() {
        if (!started) {
            return;
        }
        started = false;
        notificationManager.cancel(notificationId);
        if (notificationListener != null) {
            notificationListener.onNotificationCancelled(notificationId);
            notificationListener.onNotificationCancelled(notificationId, false);
        }
    }
}
