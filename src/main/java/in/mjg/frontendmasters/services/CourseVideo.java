/*
 * Plays course lessons in one ExoPlayer owned by a bound Android service, and reports how much of
 * each lesson was watched through Progress. The source is a completed local download when there is
 * one and a remote HLS playlist otherwise, with a WebVTT transcript merged in when the lesson has
 * one. onBind builds the player, media session and notification manager through preparePlayer, so
 * binder calls that touch the player must come after binding. Player callbacks and the binder's
 * seek and speed calls feed recordLessonProgress, which keeps segmentStart as shared state: a
 * segment opens when playback becomes ready and playing, and is reported when it stops. Playback
 * speed and subtitle visibility persist in SharedPreferences.
 */
package in.mjg.frontendmasters.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.upstream.ByteArrayDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import in.mjg.frontendmasters.Application;
import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.models.Lesson;
import in.mjg.frontendmasters.models.Subscription;
import in.mjg.frontendmasters.models.User;
import in.mjg.frontendmasters.screens.courses.CourseActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements Player.EventListener so that most player callbacks below can re-check the
 * watched-segment state.
 */
public class CourseVideo extends Service implements Player.EventListener {

    private static final String TAG = "CourseVideo";
    /**
     * One private preferences file holds both saved settings, read and written only by the static
     * load and save methods.
     */
    private static final String PREFERENCE_FILE_NAME = "in.mjg.frontendmasters.store";
    private static final String PREFERENCE_SPEED_KEY = "speed";
    private static final String PREFERENCE_CC_KEY = "cc";

    private Course course;
    private Lesson currentLesson;
    private CourseSession courseSession;
    /**
     * Held weakly so the service does not keep a client alive; notifySelectionDelegate falls back
     * to logging once the delegate is gone.
     */
    private WeakReference<SelectionDelegate> selectionDelegateRef;

    private SimpleExoPlayer player;
    private MediaSource currentMediaSource;
    private DefaultTrackSelector trackSelector;
    private MediaSessionCompat mediaSession;
    private MediaSessionConnector mediaSessionConnector;

    /**
     * Set by pause() and by play() when a lesson may not start; onUnbind reads it to decide
     * whether to attach the notification.
     */
    private Boolean paused = false;
    /**
     * Position in milliseconds where the open watched segment began, or -1 when no segment is
     * open.
     */
    private long segmentStart = -1;

    private IBinder vBinder = new LocalBinder();
    private PlayerNotificationManager playerNotificationManager;
    /**
     * Captured in onNotificationStarted so onPlayerStateChanged can re-enter the foreground later;
     * both are cleared when the notification is cancelled.
     */
    private Notification notification;
    private Integer notificationId;
    /**
     * Runs the once-a-second completion check scheduled by autoRecordLessonUserCompleted.
     */
    private Handler handler = new Handler();

    /**
     * Handed to clients from onBind; most methods forward to the service, and those that read the
     * player assume onBind has already built it.
     */
    public class LocalBinder extends Binder {

        public Course getCourse() {
            return course;
        }

        public Lesson getCurrentLesson() {
            return currentLesson;
        }

        public MediaSource getCurrentMediaSource() {
            return currentMediaSource;
        }

        public SimpleExoPlayer getPlayer() {
            return player;
        }

        public DefaultTrackSelector getTrackSelector() {
            return trackSelector;
        }

        /**
         * Passing false closes any open segment at the position before scrubbing; a later player
         * event opens a new one once playback is ready and playing again.
         */
        public void onScrubStart() {
            int playbackState = player.getPlaybackState();
            long currentPosition = player.getCurrentPosition();
            PlaybackParameters playbackParameters = player.getPlaybackParameters();
            recordLessonProgress(playbackState, false, currentPosition, playbackParameters.speed);
        }

        public void pause() {
            CourseVideo.this.pause();
        }

        public void play(Course course, CourseSession courseSession, Lesson lesson, Long start) {
            CourseVideo.this.play(course, courseSession, lesson, start);
        }

        public void playNext() {
            CourseVideo.this.playNext();
        }

        public void playPrevious() {
            CourseVideo.this.playPrevious();
        }

        /**
         * Stops playback, takes down the notification and forgets the course but keeps the
         * player. The notification adapter must not run after this, because it reads course and
         * currentLesson.
         */
        public void reset() {
            if (player != null) {
                player.setPlayWhenReady(false);
                // The notification reads the lesson and course, so it goes with them
                playerNotificationManager.setPlayer(null);
            }
            course = null;
            courseSession = null;
            currentLesson = null;
        }

        public void resume() {
            CourseVideo.this.resume();
        }

        public void retryLesson() {
            CourseVideo.this.retryLesson();
        }

        /**
         * Also closes the open segment, so a jump is never counted as watched time between the old
         * and the new position.
         */
        public void seek(Long location) {
            // Record progress at current place, so that we don't miss any bits.
            int playbackState = player.getPlaybackState();
            long currentPosition = player.getCurrentPosition();
            PlaybackParameters playbackParameters = player.getPlaybackParameters();
            recordLessonProgress(playbackState, false, currentPosition, playbackParameters.speed);

            // Seek to new location.
            location = Math.max(Math.min(location, player.getDuration()), 0);
            // The location was clamped just above: for a 60000 ms lesson, 90000 becomes 60000 and
            // -500 becomes 0.
            player.seekTo(location);
        }

        public void setCourseSession(CourseSession courseSession) {
            CourseVideo.this.courseSession = courseSession;
        }

        public void setSelectionDelegate(SelectionDelegate delegate) {
            CourseVideo.this.setSelectionDelegate(delegate);
        }

        public void setSpeed(Float playbackRate) {
            // Compares against the saved rate, not the player's current parameters, and returns
            // without recording when nothing changes.
            if (loadPlaybackRate().equals(playbackRate)) {
                return;
            }

            savePlaybackRate(playbackRate);

            int playbackState = player.getPlaybackState();
            long currentPosition = player.getCurrentPosition();
            PlaybackParameters playbackParameters = player.getPlaybackParameters();
            // While playing, the segment at the old speed is closed and a new one opened at the
            // same position, so each reported segment carries one speed; when not playing, no
            // segment is open.
            if (player.getPlayWhenReady()) {
                recordLessonProgress(playbackState, false, currentPosition, playbackParameters.speed);
                recordLessonProgress(playbackState, true, currentPosition, playbackParameters.speed);
            }

            // The second argument is pitch, kept at 1.0 so only the speed changes.
            PlaybackParameters newPlaybackParameters = new PlaybackParameters(playbackRate, 1.0f);
            player.setPlaybackParameters(newPlaybackParameters);
        }
    }

    /**
     * Reads course and currentLesson each time the notification is built, so both must be non-null
     * while the notification manager has a player.
     */
    public class DescriptionAdapter implements PlayerNotificationManager.MediaDescriptionAdapter {

        @Override
        public String getCurrentContentTitle(Player player) {
            return CourseVideo.this.currentLesson.getTitle();
        }

        @Override
        public PendingIntent createCurrentContentIntent(Player player) {
            Intent intent = new Intent(CourseVideo.this, CourseActivity.class);
            intent.putExtra("courseHash", CourseVideo.this.course.getHash());
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
            // courseHash extra with the latest course.
            return PendingIntent.getActivity(CourseVideo.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        @Override
        public String getCurrentContentText(Player player) {
            return CourseVideo.this.currentLesson.getDescription();
        }

        @Override
        public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
            // Returns null without using the callback, so the notification shows no large icon.
            return null;
        }
    }

    private class MediaCallback extends MediaSessionCompat.Callback {

        /**
         * The player captured in preparePlayer, used only for skip-to-previous.
         */
        private SimpleExoPlayer player;

        public MediaCallback(SimpleExoPlayer player) {
            this.player = player;
        }

        @Override
        public void onPause() {
            CourseVideo.this.pause();
        }

        @Override
        public void onPlay() {
            CourseVideo.this.resume();
        }

        @Override
        public void onSkipToPrevious() {
            // Restarts the current lesson at its beginning rather than moving to the previous
            // lesson, which the binder's playPrevious does.
            player.seekTo(0);
        }
    }

    /**
     * Serves in-memory bytes to ExoPlayer so a transcript already held as a string can be played
     * without a file or a request.
     */
    private final class ByteDataSourceFactory implements DataSource.Factory {

        private byte[] data;

        public ByteDataSourceFactory(byte[] data) {
            this.data = data;
        }

        @Override
        public DataSource createDataSource() {
            return new ByteArrayDataSource(data);
        }
    }

    /**
     * Returns false when there is no active network or when it is not connected.
     */
    private boolean hasNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Walks the whole cause chain of a source error looking for BehindLiveWindowException; any
     * other error type returns false at once.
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
     * Same cause-chain walk, for a stuck HLS playlist; onPlayerError retries the lesson on either
     * match.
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
     * Returns 1.0 when no speed has been saved yet.
     */
    public static Float loadPlaybackRate() {
        SharedPreferences prefs = Application.getInstance().getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        float defaultValue = 1;
        return prefs.getFloat(PREFERENCE_SPEED_KEY, defaultValue);
    }

    /**
     * Subtitles are hidden by default when nothing has been saved.
     */
    public static boolean loadSubtitlesVisible() {
        SharedPreferences prefs = Application.getInstance().getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        boolean defaultValue = false;
        return prefs.getBoolean(PREFERENCE_CC_KEY, defaultValue);
    }

    /**
     * Plays the downloaded file and merges the transcript in only when both its URL and the text
     * from Resource are non-empty; otherwise the video plays alone.
     */
    private MediaSource makeLocalMediaSource(Lesson lesson, Download download) {
        FileDataSourceFactory dataSourceFactory = new FileDataSourceFactory();
        Uri uri = Uri.fromFile(new File(download.getFile()));
        MediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

        String transcriptLocation = lesson.getTranscriptURL();
        if (StringUtils.isEmpty(transcriptLocation)) {
            return videoSource;
        }

        String transcriptContents = Resource.getInstance().getString(transcriptLocation);
        if (StringUtils.isEmpty(transcriptContents)) {
            return videoSource;
        }

        DataSource.Factory transcriptDataSourceFactory = new ByteDataSourceFactory(transcriptContents.getBytes());
        // The URI only identifies the sample, because the bytes come from the
        // ByteDataSourceFactory.
        uri = Uri.parse(transcriptLocation);
        // Marks the transcript as a WebVTT text track in English, selected by default, with no
        // known duration.
        Format format = Format.createTextSampleFormat(null, MimeTypes.TEXT_VTT, C.SELECTION_FLAG_DEFAULT, "en");
        MediaSource transcriptSource = new SingleSampleMediaSource.Factory(transcriptDataSourceFactory).createMediaSource(uri, format, C.TIME_UNSET);

        MergingMediaSource mergingMediaSource = new MergingMediaSource(videoSource, transcriptSource);
        return mergingMediaSource;
    }

    private MediaSource makeRemoteMediaSource(Lesson lesson) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // The user agent string is built from the app's package information plus "FEM".
        String userAgent = Util.getUserAgent(this, "FEM");
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);

        String sourceURL = lesson.preferredPlaylistUrl(Lesson.DeviceType.mobile);
        Log.i(TAG, sourceURL);
        Uri uri = Uri.parse(sourceURL);

        // Each header from Api is set as a default request property, so every request made through
        // this factory carries it.
        Map<String, String> headers = Api.getInstance().buildHeaders(sourceURL);
        Set<String> keys = headers.keySet();
        for (String key : keys) {
            String value = headers.get(key);
            dataSourceFactory.getDefaultRequestProperties().set(key, value);
        }

        MediaSource videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

        String transcriptLocation = lesson.getTranscriptURL();
        if (StringUtils.isEmpty(transcriptLocation)) {
            return videoSource;
        }

        uri = Uri.parse(transcriptLocation);
        Format format = Format.createTextSampleFormat(null, MimeTypes.TEXT_VTT, C.SELECTION_FLAG_DEFAULT, "en");
        // Reuses the same HTTP factory, so transcript requests carry the same headers as the
        // playlist.
        MediaSource transcriptSource = new SingleSampleMediaSource.Factory(dataSourceFactory).createMediaSource(uri, format, C.TIME_UNSET);

        MergingMediaSource mergingMediaSource = new MergingMediaSource(videoSource, transcriptSource);
        return mergingMediaSource;
    }

    /**
     * Closes the open segment, then plays the next lesson in the chapter or the first lesson of
     * the next chapter, from position 0; after the last lesson of the last chapter nothing
     * happens.
     */
    private void playNext() {
        recordLessonProgress(player.getPlaybackState(), false, player.getCurrentPosition(), player.getPlaybackParameters().speed);
        int chapterIndex = course.getChapterIndex(currentLesson.getHash());
        int lessonIndex = course.getLessonIndex(currentLesson.getHash());
        lessonIndex += 1;
        // getLessonIndex is used as a position within the chapter: with three lessons and index 2,
        // index 3 fails this check and playback moves to the next chapter's first lesson.
        if (lessonIndex < course.getChapters().get(chapterIndex).getLessons().size()) {
            Lesson lesson = course.getChapters().get(chapterIndex).getLessons().get(lessonIndex);
            this.play(course, courseSession, lesson, 0L);
        } else {
            chapterIndex += 1;
            if (chapterIndex < course.getChapters().size()) {
                Lesson lesson = course.getChapters().get(chapterIndex).getLessons().get(0);
                this.play(course, courseSession, lesson, 0L);
            }
        }
    }

    /**
     * Mirrors playNext: from a chapter's first lesson it moves to the last lesson of the previous
     * chapter, and at the course's first lesson nothing happens.
     */
    private void playPrevious() {
        recordLessonProgress(player.getPlaybackState(), false, player.getCurrentPosition(), player.getPlaybackParameters().speed);
        int chapterIndex = course.getChapterIndex(currentLesson.getHash());
        int lessonIndex = course.getLessonIndex(currentLesson.getHash());
        lessonIndex -= 1;
        if (lessonIndex >= 0) {
            Lesson lesson = course.getChapters().get(chapterIndex).getLessons().get(lessonIndex);
            this.play(course, courseSession, lesson, 0L);
        } else {
            chapterIndex -= 1;
            if (chapterIndex >= 0) {
                lessonIndex = course.getChapters().get(chapterIndex).getLessons().size()-1;
                Lesson lesson = course.getChapters().get(chapterIndex).getLessons().get(lessonIndex);
                this.play(course, courseSession, lesson, 0L);
            }
        }
    }

    /**
     * Attributes the segment to currentLesson, so callers must run it before changing that field.
     */
    private void recordLessonProgress(int playbackState, boolean playWhenReady, long currentPosition, float speed) {
        recordLessonProgress(currentLesson, playbackState, playWhenReady, currentPosition, speed);
    }

    /**
     * A two-state machine on segmentStart: no transition leaves it unchanged, so repeated calls in
     * the same state do nothing.
     */
    private void recordLessonProgress(Lesson lesson, int playbackState, boolean playWhenReady, long currentPosition, float speed) {
        // Rounds the speed to one decimal: 1.249 becomes round(12.49) / 10 = 1.2, and 1.25 becomes
        // round(12.5) / 10 = 1.3.
        speed = Math.round(speed * 10.0) / 10.0f;

        boolean wasPlaying = (segmentStart != -1);
        boolean isPlaying = (playbackState == Player.STATE_READY && playWhenReady);

        // A watched segment starts when playback begins and is reported when it stops.
        if (isPlaying && !wasPlaying) {
            this.segmentStart = currentPosition;
        } else if (!isPlaying && wasPlaying) {
            // Milliseconds are rounded to whole seconds: a segment from 1500 to 61499 ms is
            // reported as 2 to 61.
            int startSeconds = Math.round((float)segmentStart / 1000.0f);
            int endSeconds = Math.round((float)currentPosition / 1000.0f);
            // The course and session come from the current fields, while the lesson and its
            // duration come from the argument.
            Progress.getInstance().recordLessonProgress(course, courseSession, lesson.getHash(), lesson.getDurationSeconds(), startSeconds, endSeconds, speed);
            this.segmentStart = -1;
        }
    }

    /**
     * Uses the player's real playWhenReady, whereas binder and navigation calls pass false to
     * force the segment closed.
     */
    private void recordVideoProgress() {
        int playbackState = player.getPlaybackState();
        boolean playWhenReady = player.getPlayWhenReady();
        long position = player.getCurrentPosition();
        PlaybackParameters playbackParameters = player.getPlaybackParameters();
        recordLessonProgress(currentLesson, playbackState, playWhenReady, position, playbackParameters.speed);
    }

    public static void savePlaybackRate(Float playbackRate) {
        SharedPreferences.Editor editor = Application.getInstance().getSharedPreferences(PREFERENCE_FILE_NAME, MODE_PRIVATE).edit();
        editor.putFloat(PREFERENCE_SPEED_KEY, playbackRate);
        // commit writes synchronously, so the new value is on disk before the method returns.
        editor.commit();
    }

    public static void saveSubtitlesVisible(boolean visible) {
        SharedPreferences.Editor editor = Application.getInstance().getSharedPreferences(PREFERENCE_FILE_NAME, MODE_PRIVATE).edit();
        editor.putBoolean(PREFERENCE_CC_KEY, visible);
        editor.commit();
    }

    /**
     * With no delegate set, or after it has been collected, the selector and result are only
     * logged.
     */
    protected void notifySelectionDelegate(String selector, Object result) {
        if (selectionDelegateRef == null) {
            Log.i(TAG, selector + ":" + result);
            return;
        }
        SelectionDelegate selectionDelegate = selectionDelegateRef.get();
        if (selectionDelegate == null) {
            Log.i(TAG, selector + ":" + result);
            return;
        }
        selectionDelegate.selected(selector, result);
    }

    /**
     * Builds a new player and session on each onBind and sets playWhenReady; nothing plays until
     * play() prepares a source.
     */
    @Override
    public IBinder onBind(Intent intent) {
        this.preparePlayer();
        player.setPlayWhenReady(true);
        return vBinder;
    }

    /**
     * Releases the media session, then the notification link, then the player, removing the
     * listener first so no callback runs on a released player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        stopForeground(false);
        if (mediaSession != null) {
            mediaSession.setCallback(null);
            mediaSession.setActive(false);
            mediaSession.release();
            mediaSession = null;
        }
        if (playerNotificationManager != null) {
            playerNotificationManager.setPlayer(null);
            playerNotificationManager = null;
        }
        if (player != null) {
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    /**
     * Like the other event callbacks below, only re-checks the segment state; calls with no
     * playing transition change nothing.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        recordVideoProgress();
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        recordVideoProgress();
    }

    /**
     * Records progress first, so the segment is closed if playback has stopped; only
     * behind-live-window and stuck-playlist errors replay the lesson from the current position.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.e(TAG, "onPlayerError: " + error.toString());
        recordVideoProgress();

        if (isBehindLiveWindow(error) || isPlaylistStuck(error)) {
            retryLesson();
        }
    }

    /**
     * A lesson that ends while meant to play moves to the next one; otherwise playing re-enters
     * the foreground with the last notification, and pausing leaves the foreground without
     * removing the notification.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        recordVideoProgress();
        // Also starts, or restarts, the once-a-second completion check.
        autoRecordLessonUserCompleted();

        if (playWhenReady && playbackState == Player.STATE_ENDED) {
            playNext();
        } else if (playWhenReady) {
            if ((notificationId != null) && (notification != null)) {
                startForeground(notificationId, notification);
            }
        } else {
            stopForeground(false);
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        recordVideoProgress();
    }

    // Marks the lesson completed once 95% of it has played, re-checking every second while playing.
    private void autoRecordLessonUserCompleted() {
        if (player == null) {
            return;
        }

        // The check and its rescheduling stop whenever playback is paused or not ready; the next
        // state change starts them again.
        if (!player.getPlayWhenReady() || player.getPlaybackState() != Player.STATE_READY) {
            return;
        }

        long duration = (player == null) ? 0 : player.getDuration();
        long position = (player == null) ? 0 : player.getCurrentPosition();

        // Example: position 57500 of duration 60000 gives 0.958, above 0.95, so the lesson is
        // marked completed; this repeats each second while past the mark.
        double percentageComplete = position / (duration * 1.0);
        if (percentageComplete > 0.95) {
            Progress.getInstance().recordLessonUserCompleted(course, courseSession, currentLesson.getHash(), true);
        }

        // Clears pending checks first so at most one stays queued, even though state changes and
        // the check itself both call this method.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoRecordLessonUserCompleted();
            }
        }, 1000);
    }

    /**
     * A client is back, so the service leaves the foreground and detaches the notification manager
     * from the player.
     */
    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        stopForeground(false);
        playerNotificationManager.setPlayer(null);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        recordVideoProgress();
    }

    @Override
    public void onSeekProcessed() {
        recordVideoProgress();
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        recordVideoProgress();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        recordVideoProgress();
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        recordVideoProgress();
    }

    /**
     * Returning true makes later binds go through onRebind; the notification is attached only when
     * a course is loaded and playback was not paused.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (paused || (course == null)) {
            return true;
        }
        playerNotificationManager.setPlayer(player);
        return true;
    }

    /**
     * paused is set first so a later onUnbind does not attach the notification again.
     */
    public void pause() {
        paused = true;
        playerNotificationManager.setPlayer(null);
        player.setPlayWhenReady(false);
    }

    public void play(Course course, CourseSession courseSession, Lesson currentLesson, Long start) {
        // Stays false only when the same lesson hash is played again, as in retryLesson, so the
        // delegate is told only about real switches.
        Boolean lessonChanged = true;
        if ((this.currentLesson != null) && (currentLesson != null)) {
            if (this.currentLesson.getHash().equals(currentLesson.getHash())) {
                lessonChanged = false;
            }
        }

        // Must run before the fields change, because recordLessonProgress attributes the closed
        // segment to the current lesson.
        recordLessonProgress(player.getPlaybackState(), false, player.getCurrentPosition(), player.getPlaybackParameters().speed);
        this.course = course;
        this.courseSession = courseSession;
        this.currentLesson = currentLesson;

        User user = User.getCurrent(this);
        Subscription subscription = user.getSubscription();
        Download download = Downloader.getInstance().get(course.getHash(), currentLesson.getHash());
        Boolean downloaded = (download == null) ? false : (download.getStatus() == Status.COMPLETED);
        Boolean pendingEmailConfirmation = user.hasPendingEmailConfirmation();
        Boolean activeSubscription = (subscription == null) ? false : subscription.isActive();
        // A lesson may play if it is not premium, the subscription is active, or the course is on
        // trial.
        Boolean userHasAccess = (!currentLesson.getPremium() || activeSubscription || course.isCurrentlyOnTrial());
        // A completed download plays offline; any other lesson needs a network connection.
        Boolean lessonPlayable = downloaded || this.hasNetworkConnection();

        paused = false;
        // A blocked lesson is still prepared and shown, but it does not start.
        if (pendingEmailConfirmation || !userHasAccess || !lessonPlayable) {
            paused = true;
        }

        currentMediaSource = downloaded ? this.makeLocalMediaSource(currentLesson, download) : this.makeRemoteMediaSource(currentLesson);
        player.setPlayWhenReady(!paused);
        player.prepare(currentMediaSource);
        playerNotificationManager.setPlayer(player);
        if (start != null) {
            // Seeks within window 0 to the start in milliseconds; retryLesson passes the current
            // position here.
            player.seekTo(0, start);
        }

        if (lessonChanged) {
            notifySelectionDelegate("didSwitchToLesson", currentLesson.getHash());
        }
    }

    /**
     * Creates the track selector, player, media session and notification manager together; binder
     * methods that use them expect this to have run.
     */
    public void preparePlayer() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        player.addListener(this);

        // Restores the saved speed so it carries across lessons and service restarts.
        Float playbackRate = loadPlaybackRate();
        PlaybackParameters playbackParameters = new PlaybackParameters(playbackRate, 1.0f);
        player.setPlaybackParameters(playbackParameters);

        mediaSession = new MediaSessionCompat(this, "CourseVideo");
        mediaSessionConnector = new MediaSessionConnector(mediaSession);

        // Describes the single queue item from the current lesson, with null title and description
        // when no lesson is set.
        mediaSessionConnector.setQueueNavigator(
                new TimelineQueueNavigator(mediaSession) {
                    @Override
                    public MediaDescriptionCompat getMediaDescription(Player player, int windowIndex) {
                        String title = (currentLesson == null) ? null : currentLesson.getTitle();
                        String description = (currentLesson == null) ? null : currentLesson.getDescription();

                        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                                .setTitle(title)
                                .setDescription(description);

                        return builder.build();
                    }
                }
        );
        mediaSessionConnector.setPlayer(player);

        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);
        mediaSession.setMediaButtonReceiver(null);
        mediaSession.setCallback(new MediaCallback(player));
        mediaSession.setActive(true);

        String channelId = "video_player_channel";
        int notificationId = 1;
        // Uses a channel with the ID "video_player_channel", named by the app name string, and
        // notification ID 1.
        playerNotificationManager = PlayerNotificationManager.createWithNotificationChannel(this, channelId, R.string.app_name, notificationId, new DescriptionAdapter());
        playerNotificationManager.setNotificationListener(
                new PlayerNotificationManager.NotificationListener() {
                    @Override
                    public void onNotificationStarted(int notificationId, Notification notification) {
                        // Remembered so onPlayerStateChanged can start the foreground again after
                        // a pause.
                        CourseVideo.this.notificationId = notificationId;
                        CourseVideo.this.notification = notification;
                        CourseVideo.this.startForeground(notificationId, notification);
                    }

                    @Override
                    public void onNotificationCancelled(int notificationId) {
                        CourseVideo.this.notificationId = null;
                        CourseVideo.this.notification = null;
                        // Detaching the player here stops the notification manager from rebuilding
                        // a notification that was just cancelled.
                        playerNotificationManager.setPlayer(null);
                    }
                }
        );
        // Zero increments together with disabled navigation actions hide the rewind, fast-forward,
        // previous and next buttons in the notification.
        playerNotificationManager.setFastForwardIncrementMs(0);
        playerNotificationManager.setRewindIncrementMs(0);
        playerNotificationManager.setUseNavigationActions(false);
    }

    /**
     * Clears paused and attaches the notification before playing, the reverse of pause().
     */
    public void resume() {
        paused = false;
        playerNotificationManager.setPlayer(player);
        player.setPlayWhenReady(true);
    }

    /**
     * Replays the same lesson from the current position; because the hash matches, the delegate is
     * not notified.
     */
    public void retryLesson() {
        this.play(this.course, this.courseSession, this.currentLesson, player.getCurrentPosition());
    }

    public void setSelectionDelegate(SelectionDelegate selectionDelegate) {
        // A new weak reference replaces any earlier delegate.
        selectionDelegateRef = new WeakReference<>(selectionDelegate);
    }
}
