/*
 * Plays a workshop's HLS video inside a bound service and shows a media notification for it.
 * Clients bind, receive a LocalBinder and use it to load a workshop, play, suspend, seek or reset
 * the shared player and notification manager. Those two objects are created in onBind, so the
 * binder must not be used before binding. The service enters the foreground only while playback is
 * requested and a notification has been posted, and leaves it when paused. While no client is
 * bound, the notification stays attached unless playback was suspended.
 */
package in.mjg.frontendmasters.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.models.Workshop;
import in.mjg.frontendmasters.screens.workshops.WorkshopActivity;

import java.util.Map;

public class WorkshopVideo extends Service implements Player.EventListener {

  private static final String TAG = "WorkshopVideo";

  private Notification                notification        ;
  private Integer                     notificationId      ;
  private SimpleExoPlayer             player              ;
  private PlayerNotificationManager   playerNotificationManager;
  private Boolean                     suspended           =   false;
  private Workshop                    workshop            ;
  private IBinder                     vBinder             =   new LocalBinder();

  /**
   * Copies the headers that Api builds for this URL into the default request properties. Every
   * playlist and segment request made through this factory then carries them.
   */
  private MediaSource createStream(String videoURL) {
    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    String userAgent = Util.getUserAgent(this, "FEM");
    DefaultHttpDataSourceFactory defaultHttpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);

    Map<String, String> headers = Api.getInstance().buildHeaders(videoURL);
    for (String headerKey : headers.keySet()) {
      String headerValue = headers.get(headerKey);

      defaultHttpDataSourceFactory.getDefaultRequestProperties().set(
        headerKey,
        headerValue);
    }

    HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(defaultHttpDataSourceFactory)
      .createMediaSource(Uri.parse(videoURL));

    return hlsMediaSource;
  }

  /**
   * Walks the whole cause chain of a source error and returns true at the first
   * BehindLiveWindowException. Errors of any other type return false straight away.
   */
  private static boolean isBehindLiveWindow(ExoPlaybackException e) {
    if (e.type != ExoPlaybackException.TYPE_SOURCE) {
      return false;
    }

    Throwable cause = e.getSourceException();
    while (cause != null) {
      if (cause instanceof BehindLiveWindowException) {
        return true;
      }

      cause = cause.getCause();
    }

    return false;
  }

  /**
   * Works like isBehindLiveWindow but looks for a stuck HLS playlist.
   */
  private static boolean isPlaylistStuck(ExoPlaybackException e) {
    if (e.type != ExoPlaybackException.TYPE_SOURCE) {
      return false;
    }

    Throwable cause = e.getSourceException();
    while (cause != null) {
      if (cause instanceof HlsPlaylistTracker.PlaylistStuckException) {
        return true;
      }

      cause = cause.getCause();
    }

    return false;
  }

  /**
   * Every text getter reads the workshop field, so a workshop must be set while the notification
   * manager holds the player. reset detaches the player before clearing it, and update sets it
   * before attaching.
   */
  public class DescriptionAdapter implements PlayerNotificationManager.MediaDescriptionAdapter {
    @Override
    public PendingIntent createCurrentContentIntent(Player player) {
      Intent intent = new Intent(WorkshopVideo.this, WorkshopActivity.class);
      intent.putExtra("workshopHash", workshop.getHash());

      // FLAG_UPDATE_CURRENT with request code 0 makes later intents replace the extras of the
      // existing one, so the notification opens the workshop now playing.
      return PendingIntent.getActivity(WorkshopVideo.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public String getCurrentContentText(Player player) {
      return workshop.getDescription();
    }

    @Override
    public String getCurrentContentTitle(Player player) {
      return workshop.getTitle();
    }

    @Override
    public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
      // Returning null shows the notification without a large icon.
      return null;
    }

    @Override
    public String getCurrentSubText(Player player) {
      return PlayerNotificationManager.MediaDescriptionAdapter.super.getCurrentSubText(player);
    }
  }

  public class LocalBinder extends Binder {
    public SimpleExoPlayer getPlayer() {
      return player;
    }

    public Workshop getWorkshop() {
      return workshop;
    }

    public void play() {
      suspended = false;
      playerNotificationManager.setPlayer(player);
      player.setPlayWhenReady(true);
    }

    public void reset() {
      if (player != null) {
        player.setPlayWhenReady(false);
        // The notification reads the workshop, so it goes with it
        playerNotificationManager.setPlayer(null);
      }

      workshop  = null;
    }

    /**
     * Converts seconds to milliseconds in window 0, so 90 seeks to 90000 ms.
     */
    public void seek(Long timecode) {
      player.seekTo(0, timecode * 1000);
    }

    /**
     * The suspended flag stops onUnbind from reattaching the notification after the client leaves.
     */
    public void suspend() {
      suspended = true;
      playerNotificationManager.setPlayer(null);
      player.setPlayWhenReady(false);
    }

    /**
     * The workshop is assigned before setPlayer so the notification's adapter finds it. A new
     * source is prepared each time, and a null timecode leaves the position where prepare puts it.
     */
    public void update(Workshop workshop, Long timecode) {
      WorkshopVideo.this.workshop = workshop;
      suspended = false;
      playerNotificationManager.setPlayer(player);
      MediaSource mediaSource = createStream(workshop.getVideoUrl());
      player.prepare(mediaSource);

      if (timecode != null) {
        player.seekTo(0, timecode * 1000);
      }
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    // A new player and notification manager are created here, and play is requested before any
    // source is prepared, so playback starts as soon as update prepares one.
    preparePlayer();
    player.setPlayWhenReady(true);

    return vBinder;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Passing false leaves the notification in place while foreground status is dropped. It is
    // removed when setPlayer(null) detaches the manager.
    stopForeground(false);

    if (playerNotificationManager != null) {
      playerNotificationManager.setPlayer(null);
    }

    if (player != null) {
      player.release();
    }

    player                                      = null;
    playerNotificationManager                      = null;
  }

  /**
   * These pass-through overrides call the interface defaults and change no behaviour.
   */
  @Override
  public void onIsPlayingChanged(boolean isPlaying) {
    Player.EventListener.super.onIsPlayingChanged(isPlaying);
  }

  @Override
  public void onLoadingChanged(boolean isLoading) {
    Player.EventListener.super.onLoadingChanged(isLoading);
  }

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    Player.EventListener.super.onPlaybackParametersChanged(playbackParameters);
  }

  @Override
  public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
    Player.EventListener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
  }

  @Override
  public void onPlayerError(ExoPlaybackException error) {
    Log.e(TAG, "onPlayerError: " + error.toString());

    // Only these two recoverable source errors cause the current workshop's stream to be rebuilt
    // and prepared again. All other errors are just logged. A workshop must be set for the retry.
    if (isBehindLiveWindow(error) || isPlaylistStuck(error)) {
      MediaSource mediaSource = createStream(workshop.getVideoUrl());

      player.prepare(mediaSource);
    }
  }

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    // Going to the foreground needs a posted notification. Until onNotificationStarted saves one,
    // only the listener there can start it.
    if (playWhenReady) {
      if (notificationId != null && notification != null) {
        startForeground(notificationId, notification);
      }
    } else {
      stopForeground(false);
    }
  }

  @Override
  public void onPositionDiscontinuity(int reason) {
    Player.EventListener.super.onPositionDiscontinuity(reason);
  }

  /**
   * A returning client takes over the controls, so foreground status is dropped and the
   * notification is detached.
   */
  @Override
  public void onRebind(Intent intent) {
    super.onRebind(intent);

    stopForeground(false);
    playerNotificationManager.setPlayer(null);
  }

  @Override
  public void onRepeatModeChanged(int repeatMode) {
    Player.EventListener.super.onRepeatModeChanged(repeatMode);
  }

  @Override
  public void onSeekProcessed() {
    Player.EventListener.super.onSeekProcessed();
  }

  @Override
  public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
  }

  @Override
  public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
  }

  @Override
  public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    Player.EventListener.super.onTracksChanged(trackGroups, trackSelections);
  }

  @Override
  public boolean onUnbind(Intent intent) {
    // A loaded, unsuspended workshop keeps its notification controls while no client is bound.
    // Returning true asks the system to call onRebind when a client binds again.
    if (!suspended && workshop != null) {
      playerNotificationManager.setPlayer(player);
    }

    return true;
  }

  public void preparePlayer() {
    player =
      ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector());
    player.addListener(this);

    // Posts under notification id 1 on the channel "video_player_channel", whose visible name is
    // the app name string.
    playerNotificationManager =
      PlayerNotificationManager.createWithNotificationChannel(
        this,
        "video_player_channel",
        R.string.app_name,
        1,
        new DescriptionAdapter());

    playerNotificationManager.setNotificationListener(new PlayerNotificationManager.NotificationListener() {
      @Override
      public void onNotificationCancelled(int notificationId) {
        // Clearing the saved notification stops onPlayerStateChanged from restarting the
        // foreground until a new one is posted.
        WorkshopVideo.this.notificationId = null;
        WorkshopVideo.this.notification = null;
        playerNotificationManager.setPlayer(null);
      }

      @Override
      public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
        PlayerNotificationManager.NotificationListener.super.onNotificationCancelled(notificationId, dismissedByUser);
      }

      @Override
      public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
        PlayerNotificationManager.NotificationListener.super.onNotificationPosted(notificationId, notification, ongoing);
      }

      @Override
      public void onNotificationStarted(int notificationId, Notification notification) {
        WorkshopVideo.this.notificationId = notificationId;
        WorkshopVideo.this.notification = notification;
        // Saved so onPlayerStateChanged can return to the foreground after a pause; while paused
        // the service stays in the background.
        if (player != null && player.getPlayWhenReady()) {
          startForeground(notificationId, notification);
        }
      }
    });

    // Zero increments remove the fast-forward and rewind actions, and with navigation actions off
    // the notification shows no previous or next buttons.
    playerNotificationManager.setFastForwardIncrementMs(0);
    playerNotificationManager.setRewindIncrementMs(0);
    playerNotificationManager.setUseNavigationActions(false);
  }
}
