/*
 * Drives lesson playback on a Google Cast receiver from inside a course screen, switching among
 * start, locked, offline-error, loading and player panels. prepare stores the course and session,
 * registers a session listener with the shared CastContext, then either attaches to an item of
 * this course already on the receiver or auto-plays. play chooses the panel, then does one of
 * three things: jumps within the receiver queue, reloads a window of lessons around the chosen
 * one, or parks the lesson until the receiver leaves the idle or buffering state. Receiver status
 * callbacks and a 500 ms poll keep currentLesson, the sliding queue window and the progress bar in
 * step. Taps and lesson switches are reported to a weakly held SelectionDelegate.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.preference.PreferenceManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.squareup.picasso.Picasso;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.FaSolidButtonView;
import in.mjg.frontendmasters.models.Chapter;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.models.Lesson;
import in.mjg.frontendmasters.models.LessonSession;
import in.mjg.frontendmasters.models.Subscription;
import in.mjg.frontendmasters.models.User;
import in.mjg.frontendmasters.services.BaseService;
import in.mjg.frontendmasters.services.CourseVideo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Acts as a SelectionDelegate itself, so selected calls it receives are passed straight on to its
 * own delegate.
 */
public class CoursePlayerCastView extends FrameLayout implements SelectionDelegate {
    private static final String TAG = "CastPlayerView";

    /**
     * The name of didSwitchToLesson is sent to the delegate with the new lesson hash, both from
     * play and when the receiver moves to another queue item.
     */
    public enum Messages {
        didSwitchToLesson
    }

    /**
     * Registered with the cast session manager by the outer addObservers. On session start or
     * resume it attaches the media callback, scrub listener and position poll; on start failure,
     * ending or resume failure it detaches them.
     */
    private class CastSessionListener implements SessionManagerListener {

        /**
         * The poll reposts itself on this handler, which is bound to the thread that created the
         * listener.
         */
        private Handler handler = new Handler();
        /**
         * Held so removeObservers can detach the exact scrub listener and client callback
         * instances that were attached.
         */
        private CastScrubListener castScrubListener;
        private RemoteMediaClientCallback remoteMediaClientCallback;

        private void addObservers() {
            // Detaching first keeps a second start or resume from registering a duplicate
            // callback, a second scrub listener or a second poll loop.
            removeObservers();

            Log.i(TAG, "CastSessionListener addListeners");

            RemoteMediaClient remoteMediaClient = remoteCastClient();
            if (remoteMediaClient != null) {
                Log.i(TAG, "CastSessionListener +");
                remoteMediaClientCallback = new RemoteMediaClientCallback();
                remoteMediaClient.registerCallback(remoteMediaClientCallback);
                // Sets how many queue items the phone-side media queue keeps cached.
                remoteMediaClient.getMediaQueue().setCacheCapacity(1000);
            }

            // A new scrub listener is made on each attach; only its stop event acts, by seeking
            // the receiver.
            castScrubListener = new CastScrubListener();
            videoProgressView.addListener(castScrubListener);

            // Pushes the stored speed and subtitle choice to the receiver as soon as it is
            // reachable, then draws the current position.
            updateSpeed();
            updateSubtitlesUi();
            updateProgressUi();

            // Runs the first poll at once; each run schedules the next.
            runnable.run();
        }

        /**
         * Called at the start of every attach as well as on session failure and ending, so
         * listener state is reset before it is rebuilt.
         */
        private void removeObservers() {
            Log.i(TAG, "CastSessionListener removeListeners");

            RemoteMediaClient remoteMediaClient = remoteCastClient();
            if (remoteMediaClient != null) {
                Log.i(TAG, "CastSessionListener -");
                remoteMediaClient.unregisterCallback(remoteMediaClientCallback);
                remoteMediaClientCallback = null;
            }

            videoProgressView.removeListener(castScrubListener);
            castScrubListener = null;
            updateProgressUi();

            // Drops any pending run of the poll.
            handler.removeCallbacks(runnable);
        }
        // Polls the cast position every 500ms while a client is available
        Runnable runnable = () -> {
            RemoteMediaClient remoteMediaClient = remoteCastClient();
            if (remoteMediaClient == null) {
                return;
            }

            // Reposting before the work keeps the 500 ms cadence. The loop ends only when
            // removeObservers clears it, or when a run finds no client and returns without
            // reposting.
            handler.postDelayed(this.runnable, 500L);

            // Stored in milliseconds and exposed through getLastReportedPosition.
            lastReportedPosition = remoteMediaClient.getApproximateStreamPosition();

            // A seek target is shown in place of the reported position until the receiver reports
            // within 3 s of it. For example, after a seek to 120000 ms, a report of 118500 ms
            // clears it, while 110000 ms keeps it.
            if (seekPosition != null && Math.abs(seekPosition - lastReportedPosition) < 3000L) {
                seekPosition = null;
            }
            updateProgressUi();

            // Replays a lesson parked by play while the receiver was idle or buffering. play sees
            // it equals pendingLesson, so it counts as a switch and is not parked again.
            if (pendingLesson != null) {
                play(pendingLesson, 0);
                pendingLesson = null;
            }
        };
        
        @Override
        public void onSessionStarting(Session session) { }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            addObservers();
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
            removeObservers();
        }

        @Override
        public void onSessionEnding(Session session) {
            removeObservers();
        }

        @Override
        public void onSessionEnded(Session session, int error) {  }

        @Override
        public void onSessionResuming(Session session, String sessionId) { }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            addObservers();
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {
            removeObservers();
        }

        @Override
        public void onSessionSuspended(Session session, int reason) { }
    }

    /**
     * Scrubbing only moves the bar locally; the receiver is sought once, when the user lets go.
     */
    private class CastScrubListener implements TimeBar.OnScrubListener {

        @Override
        public void onScrubStart(TimeBar timeBar, long position) {

        }

        @Override
        public void onScrubMove(TimeBar timeBar, long position) {

        }

        /**
         * Cancelled scrubs and a missing client send no seek. Recording the target before seeking
         * lets the progress bar hold at it while the poll waits for the receiver to catch up.
         */
        @Override
        public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
            RemoteMediaClient remoteMediaClient = remoteCastClient();
            if (remoteMediaClient == null || canceled) {
                return;
            }

            seekPosition = position;
            remoteMediaClient.seek(seekPosition);
        }
    }

    /**
     * Receives receiver status changes. Each change refreshes the controls and, while playing or
     * paused, syncs currentLesson, slides the queue window and pauses a locked lesson.
     */
    private class RemoteMediaClientCallback extends RemoteMediaClient.Callback {
        /**
         * Keeps the receiver queue as a window of up to windowHalf lessons on each side of the
         * playing one. Example with 30 lessons and a window length of 20: lessons 5 to 25 are
         * queued and lesson 15 plays at queue index 10. When playback moves to lesson 16 (queue
         * index 11), queue item 0 (lesson 5) is removed. Since 11 + 10 reaches the queue count of
         * 21, lesson 26 is appended.
         */
        private void updateCastQueueFrame(RemoteMediaClient remoteMediaClient) {
            if (remoteMediaClient == null || course == null) {
                return;
            }

            // Both values come from the receiver status held at this moment, so the counts and
            // indexes below describe the queue as it was before this method's remove and insert
            // requests.
            MediaStatus mediaStatus = castMediaStatus();
            MediaQueueItem mediaQueueItem = currentCastItem();

            if (mediaStatus == null || mediaQueueItem == null) {
                return;
            }

            // lessonHash is the custom metadata key written by createCastQueueItem, which links a
            // receiver item back to a course lesson.
            String currentLessonHash = mediaQueueItem.getMedia().getMetadata().getString("lessonHash");

            List<Lesson> orderedLessons = course.getLessons();
            // If the playing hash is not in the course, the index stays at the list size, so no
            // future lesson passes the bound check below.
            int playingLessonIndex = orderedLessons.size();
            for (int i = 0; i < orderedLessons.size(); i++) {
                Lesson orderedLesson = orderedLessons.get(i);
                if (orderedLesson.getHash().equals(currentLessonHash)) {
                    playingLessonIndex = i;
                    break;
                }
            }

            int windowSize = mediaStatus.getQueueItemCount();

            Integer currentQueueIndex = indexInCastQueue(currentLessonHash);

            Log.i(TAG, "didUpdate count queue: " + windowSize);

            // With the default window length of 20 this is 10.
            int windowHalf = castQueueWindowLength / 2;

            // Handle removing past lessons
            List<Integer> pastLessonIds = new ArrayList<>();
            // Collects items more than windowHalf places before the playing item; with the playing
            // item at index 13, items 0 to 2 go.
            if (currentQueueIndex - windowHalf > 0) {
                for (int i = 0; i < currentQueueIndex - windowHalf; i++) {
                    MediaQueueItem pastLessonItem = mediaStatus.getQueueItem(i);
                    int pastLessonId = pastLessonItem.getItemId();
                    pastLessonIds.add(pastLessonId);
                }
            }
            // Collects items more than windowHalf places after the playing item; with the playing
            // item at 10 in a 23-item queue, indexes 21 and 22 go.
            if (windowSize - 1 > currentQueueIndex + windowHalf) {
                for (int i = currentQueueIndex + windowHalf + 1; i < windowSize; i++) {
                    MediaQueueItem pastLessonItem = mediaStatus.getQueueItem(i);
                    int pastLessonId = pastLessonItem.getItemId();
                    pastLessonIds.add(pastLessonId);
                }
            }
            if (pastLessonIds.size() > 0) {
                // queueRemoveItems takes receiver item ids, not queue positions, so the ids
                // gathered above are unboxed into an int array.
                int[] pastLessonIdsPrimitive = ArrayUtils.toPrimitive(pastLessonIds.toArray(
                        new Integer[pastLessonIds.size()]));
                remoteMediaClient.queueRemoveItems(pastLessonIdsPrimitive, null);
            }

            // Handle adding past lessons
            List<MediaQueueItem> pastLessonsQueue = new ArrayList<>();
            // Example: playing lesson 5 sits at queue index 2. For i = 3, 4 and 5, lessons 2, 1
            // and 0 are prepended in turn, giving the list 0, 1, 2; at i = 6 the index is -1 and
            // the loop stops.
            for (int i = 1; i <= windowHalf; i++) {
                int pastLessonIndex = playingLessonIndex - i;
                if (pastLessonIndex < 0) {
                    break;
                }
                // currentQueueIndex is the position before the removal above. A past lesson is
                // added only when the queue has no slot i places before the playing item, farthest
                // first.
                if (currentQueueIndex - i < 0) {
                    pastLessonsQueue.add(0, createCastQueueItem(course, orderedLessons.get(pastLessonIndex)));
                }
            }
            if (pastLessonsQueue.size() > 0) {
                // queueInsertItems inserts before the item with this id, so the past lessons go in
                // front of the queue's first item.
                int insertBeforeItemId = mediaStatus.getQueueItem(0).getItemId();
                MediaQueueItem[] pastLessonItems = pastLessonsQueue.toArray(
                        new MediaQueueItem[pastLessonsQueue.size()]);
                remoteMediaClient.queueInsertItems(pastLessonItems, insertBeforeItemId, null);
            }

            // Handle adding future lessons
            List<MediaQueueItem> futureLessonsQueue = new ArrayList<>();
            // Mirrors the past loop. A future lesson is appended only when the queue has no item i
            // places after the playing one, judged from the count read at the start, and the
            // course bound stops the loop after the final lesson.
            for (int i = 1; i <= windowHalf; i++) {
                int futureLessonIndex = playingLessonIndex + i;
                if (futureLessonIndex >= orderedLessons.size()) {
                    break;
                }
                if (currentQueueIndex + i >= windowSize) {
                    futureLessonsQueue.add(createCastQueueItem(course, orderedLessons.get(futureLessonIndex)));
                }
            }
            if (futureLessonsQueue.size() > 0) {
                // Item id 0 appends to the end of the queue
                int insertBeforeItemId = 0;
                MediaQueueItem[] futureLessonItems = futureLessonsQueue.toArray(
                        new MediaQueueItem[futureLessonsQueue.size()]);
                remoteMediaClient.queueInsertItems(futureLessonItems, insertBeforeItemId, null);
            }
        }

        /**
         * Pauses the receiver when currentLesson is premium, the user has no active subscription
         * and the course is not on trial. It relies on the caller having already set
         * currentLesson.
         */
        private void validatePermissions(RemoteMediaClient remoteMediaClient) {
            if (remoteMediaClient == null || course == null) {
                return;
            }

            Boolean isCurrentCoursePlayable = course.isCurrentlyOnTrial();
            Subscription subscription = User.getCurrent(getContext()).getSubscription();
            Boolean isSubscriptionValid = subscription != null && subscription.isActive();

            Boolean canPlayCurrentLesson = !currentLesson.getPremium() || isSubscriptionValid ||
                    isCurrentCoursePlayable;

            if (!canPlayCurrentLesson) {
                remoteMediaClient.pause();
            }
        }

        /**
         * The player state is read after the controls refresh. Any state other than playing or
         * paused, including a missing status read as 0, stops here before the lesson sync.
         */
        @Override
        public void onStatusUpdated() {
            // Called when the status of media playback changes (playing, buffering, and so on).
            updateLoadingUi();
            updateControlsUi();

            MediaStatus mediaStatus = castMediaStatus();
            int playerState = mediaStatus == null ? 0 : mediaStatus.getPlayerState();
            if (playerState != MediaStatus.PLAYER_STATE_PLAYING && playerState != MediaStatus.PLAYER_STATE_PAUSED) {
                return;
            }

            MediaQueueItem mediaQueueItem = currentCastItem();
            String currentLessonHash = mediaQueueItem == null ? null :
                    mediaQueueItem.getMedia().getMetadata().getString("lessonHash");

            if (currentLessonHash == null) {
                return;
            }

            // Sync this position with the lesson we should be playing
            Boolean didSwitchLessons = false;

            // Searches the chapters for the lesson whose hash matches the receiver item. Only a
            // hash different from currentLesson counts as a switch and is reported to the
            // delegate.
            for (Chapter chapter: course.getChapters()) {
                for (Lesson lesson: chapter.getLessons()) {
                    String lessonHash = lesson.getHash();
                    if (lessonHash.equals(currentLessonHash)) {
                        didSwitchLessons = !lessonHash.equals(currentLesson == null ? null : currentLesson.getHash());
                        if (didSwitchLessons) {
                            currentLesson = lesson;
                            notifySelectionDelegate(Messages.didSwitchToLesson.name(), currentLesson.getHash());
                        }
                        break;
                    }
                }
            }

            // The permission check reads currentLesson, so both steps below are skipped when none
            // is set.
            if (currentLesson == null) {
                return;
            }

            // The window slides before the permission check, so even a lesson that is then paused
            // gets its neighbours queued.
            RemoteMediaClient remoteMediaClient = remoteCastClient();
            updateCastQueueFrame(remoteMediaClient);
            validatePermissions(remoteMediaClient);
        }
    }

    @BindView(R.id.controlsView) protected ViewGroup controlsView;
    @BindView(R.id.fullscreenButtonView) protected Button fullscreenButtonView;
    @BindView(R.id.ccButtonView) protected ImageButton ccButtonView;

    @BindView(R.id.startCourseWrapperView) public ViewGroup startCourseWrapperView;

    @BindView(R.id.errorWrapperView) public ViewGroup errorWrapperView;
    @BindView(R.id.errorMessageLabelView) public TextView errorMessageLabelView;
    @BindView(R.id.errorIconImageView) public ImageView errorIconImageView;

    @BindView(R.id.lockedWrapperView) public ViewGroup lockedWrapperView;
    @BindView(R.id.lockedLessonImageView) public ImageView lockedLessonImageView;

    @BindView(R.id.canvasWrapperView) protected ViewGroup canvasWrapperView;
    @BindView(R.id.exo_play) public View playButtonView;
    @BindView(R.id.exo_pause) public View pauseButtonView;
    @BindView(R.id.skipForwardButtonView) public View skipForwardButtonView;
    @BindView(R.id.skipBackButtonView) public View skipBackButtonView;

    @BindView(R.id.loadingWrapperView) protected ViewGroup loadingWrapperView;

    @BindView(R.id.startCourseImageView) public ImageView startCourseImageView;

    @BindView(R.id.prevButtonView) public View prevButtonView;
    @BindView(R.id.nextButtonView) public View nextButtonView;
    @BindView(R.id.exo_progress) public DefaultTimeBar videoProgressView;

    @BindView(R.id.exo_position) public TextView videoPositionLabelView;
    @BindView(R.id.exo_duration) public TextView videoDurationLabelView;

    @BindView(R.id.castButtonView) public MediaRouteButton castButtonView;
    /**
     * Null when Google Play Services is unavailable; remoteCastClient then returns null and every
     * cast action becomes a no-op.
     */
    private CastSessionListener castSessionListener;

    /**
     * The queue holds the playing lesson plus up to half of this on each side, so at most 21 items
     * with 20.
     */
    private Integer castQueueWindowLength = 20;
    /**
     * Lesson whose load is deferred while the receiver is idle or buffering; the poll plays it and
     * clears it.
     */
    private Lesson pendingLesson;

    /**
     * Last approximate receiver position in milliseconds, written by the poll.
     */
    private Long lastReportedPosition = 0L;
    /**
     * Target of the last seek in milliseconds. While it is non-null and non-zero, the progress UI
     * shows it instead of lastReportedPosition; the initial 0 counts as no seek.
     */
    private Long seekPosition = 0L;

    private Course course;
    /**
     * Weak, so this view does not keep its delegate alive; the notifiers log instead when it is
     * unset or cleared.
     */
    protected WeakReference<SelectionDelegate> selectionDelegateRef;
    private CourseSession courseSession;
    private boolean isActive;

    /**
     * The lesson the UI treats as current. play sets it, receiver status updates change it, and
     * stop and updateVideoResolution clear it.
     */
    private Lesson currentLesson;
    /**
     * Shared by the previous and next buttons, so a tap on either cancels the other's pending
     * switch.
     */
    private Handler lessonDebouncer = new Handler();

    public CoursePlayerCastView(@NonNull Context context) {
        super(context);
        setupUI(context);
    }

    public CoursePlayerCastView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public CoursePlayerCastView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupUI(context);
    }

    /**
     * Registers the session listener with the shared CastContext and attaches at once, so an
     * already connected session is followed without waiting for a start or resume event.
     */
    private void addObservers() {
        if (castSessionListener == null) {
            return;
        }

        CastContext
                .getSharedInstance(getContext())
                .getSessionManager()
                .addSessionManagerListener(castSessionListener);

        castSessionListener.addObservers();
    }

    /**
     * Picks the lesson to start when the user taps start or prepare auto-plays. It resumes the
     * session's last lesson, unless that is the course's final lesson watched to the end. In that
     * case it starts the first lesson of the first chapter at 0.
     */
    private void autoPlay() {
        String currentLessonHash = courseSession.getLastLessonHash();

        List<Chapter> chapters = course.getChapters();
        Chapter lastChapter = chapters.get(chapters.size() - 1);
        List<Lesson> lessons = lastChapter.getLessons();
        Lesson lastLesson = lessons.get(lessons.size() - 1);
        String lastLessonHash = lastLesson.getHash();

        LessonSession lessonSession = courseSession.getLessonSessions().get(currentLessonHash);
        // -1 when the session has no record for that lesson hash.
        Double lastPercent = lessonSession == null ? -1 : lessonSession.getLastPercent();
        // A middle lesson always resumes. The final lesson with percent 1 restarts the course;
        // with 0.8 it resumes.
        Boolean shouldResumeCurrent = StringUtils.isNotEmpty(currentLessonHash) &&
                (!lastLessonHash.equals(currentLessonHash) || lastPercent < 1);

        Lesson resumeLesson = null;
        Long resumeMilliseconds = 0L;
        if (shouldResumeCurrent) {
            int current_chapter = course.getChapterIndex(currentLessonHash);
            int current_lesson = course.getLessonIndex(currentLessonHash);
            resumeLesson = course.getChapters().get(current_chapter).getLessons().get(current_lesson);
            // The percent is a fraction of the lesson length: a 600 s lesson at 0.5 gives
            // floor(300) = 300, times 1000 = 300000 ms.
            resumeMilliseconds = Double.valueOf(Math.floor(resumeLesson.getDurationSeconds() * lastPercent))
                    .intValue() * 1000L;
        } else {
            resumeLesson = course.getChapters().get(0).getLessons().get(0);
            resumeMilliseconds = 0L;
        }
        play(resumeLesson, resumeMilliseconds);

        showPlayerUi();
    }

    /**
     * Returns an empty array when there is no course or the lesson's index is -1. The index from
     * getLessonIndex(Lesson) is used as a position in course.getLessons().
     */
    private MediaQueueItem[] buildCastQueue(Lesson playLesson) {
        List<MediaQueueItem> queue = new ArrayList<>();

        if (course == null) {
            return queue.toArray(new MediaQueueItem[queue.size()]);
        }

        Integer playLessonIndex = course.getLessonIndex(playLesson);
        if (playLessonIndex == -1) {
            return queue.toArray(new MediaQueueItem[queue.size()]);
        }

        List<Lesson> lessons = course.getLessons();
        Integer windowHalf = castQueueWindowLength / 2;
        // Clamped at both ends of the course: with 15 lessons and the lesson at 3, lessons 0 to 13
        // are queued, 14 items.
        Integer startLessonIndex = Math.max(0, playLessonIndex - windowHalf);
        Integer endLessonIndex = Math.min(playLessonIndex + windowHalf, lessons.size() - 1);
        for (int i = startLessonIndex; i <= endLessonIndex; i++) {
            Lesson lesson = lessons.get(i);
            queue.add(createCastQueueItem(course, lesson));
        }

        return queue.toArray(new MediaQueueItem[queue.size()]);
    }

    private MediaStatus castMediaStatus() {
        RemoteMediaClient remoteMediaClient = remoteCastClient();
        return remoteMediaClient == null ? null : remoteMediaClient.getMediaStatus();
    }

    /**
     * Builds one receiver item per lesson. Each item carries display metadata, the custom hashes
     * that let status callbacks find the lesson again, an optional caption track and the playlist
     * URL for cast devices.
     */
    private MediaQueueItem createCastQueueItem(Course course, Lesson lesson) {
        Boolean isCurrentCoursePlayable = course.isCurrentlyOnTrial();
        Subscription subscription = User.getCurrent(getContext()).getSubscription();
        Boolean isSubscriptionValid = subscription != null && subscription.isActive();

        // Same rule as validatePermissions and play: free lessons, an active subscription or a
        // course on trial allow playback.
        Boolean isAllowedToPlay = !lesson.getPremium() || isSubscriptionValid ||
                isCurrentCoursePlayable;

        // courseSession must be set before any item is built; prepare stores it first.
        LessonSession lessonSession = courseSession.getLessonSessions().get(lesson.getHash());
        Boolean lessonUserCompleted = lessonSession == null ? false : lessonSession.getUserCompleted();

        MediaMetadata videoMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        videoMetadata.putString(MediaMetadata.KEY_ALBUM_TITLE, course.getTitle());
        videoMetadata.putString(MediaMetadata.KEY_TITLE, lesson.getTitle());
        videoMetadata.putString(MediaMetadata.KEY_ARTIST, course.instructorNames());
        videoMetadata.putString(MediaMetadata.KEY_ALBUM_ARTIST, course.instructorNames());
        videoMetadata.putString("courseHash", course.getHash());
        videoMetadata.putString("lessonHash", lesson.getHash());
        videoMetadata.putString("sessionId", courseSession.getSessionId());
        // Flags are stored in the metadata as the integers 1 or 0.
        videoMetadata.putInt("userCompleted", lessonUserCompleted ? 1 : 0);
        videoMetadata.putInt("isAllowedToPlay", isAllowedToPlay ? 1 : 0);
        Uri imageUri = Uri.parse(lesson.getThumbnail());
        if (imageUri != null) {
            // Size hint of 512 by 512 for the receiver's artwork.
            videoMetadata.addImage(new WebImage(imageUri, 512, 512));
        }

        List<MediaTrack> subtitles = new ArrayList<>();
        String subtitlesURL = lesson.getTranscriptURL();
        if (StringUtils.isNotEmpty(subtitlesURL)) {
            // Track id 1 is the id updateSubtitlesUi turns on and off. The track is added only
            // when the lesson has a transcript URL.
            MediaTrack subtitlesTrack = new MediaTrack.Builder(1, MediaTrack.TYPE_TEXT)
                    .setName("English")
                    .setSubtype(MediaTrack.SUBTYPE_CAPTIONS)
                    .setContentId(subtitlesURL)
                    .setContentType("text/vtt")
                    .setLanguage("en-US")
                    .build();
            subtitles.add(subtitlesTrack);
        }

        String m3u8URL = lesson.preferredPlaylistUrl(Lesson.DeviceType.cast);
        MediaInfo.Builder builder = new MediaInfo.Builder(m3u8URL)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("application/x-mpegurl")
                .setMetadata(videoMetadata)
                .setMediaTracks(subtitles);

        // Locked lessons are queued without autoplay, so the receiver does not start them by
        // advancing on its own. Each item is set to preload 10 seconds ahead.
        return new MediaQueueItem.Builder(builder.build())
                .setAutoplay(isAllowedToPlay)
                .setPreloadTime(10)
                .build();
    }

    /**
     * Null when there is no cast client.
     */
    private MediaQueueItem currentCastItem() {
        RemoteMediaClient remoteMediaClient = remoteCastClient();
        return remoteMediaClient == null ? null : remoteMediaClient.getCurrentItem();
    }

    /**
     * Only the active network is checked; a missing network, or one that is not connected, counts
     * as offline.
     */
    private boolean hasNetworkConnection() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Linear scan of the receiver queue by lesson hash. Returns the position, or null when there
     * is no status or no match.
     */
    private Integer indexInCastQueue(String lessonHash) {
        MediaStatus mediaStatus = castMediaStatus();
        if (mediaStatus == null) {
            return null;
        }

        int windowSize = mediaStatus.getQueueItemCount();
        for (int i = 0; i < windowSize; i++) {
            MediaQueueItem mediaQueueItem = mediaStatus.getItemByIndex(i);
            String windowLessonHash = mediaQueueItem.getMedia().getMetadata().getString("lessonHash");
            if (windowLessonHash.equals(lessonHash)) {
                return i;
            }
        }

        return null;
    }

    /**
     * Same scan as indexInCastQueue, but returns the item, whose id queueJumpToItem needs.
     */
    private MediaQueueItem itemInCastQueue(String lessonHash) {
        MediaStatus mediaStatus = castMediaStatus();
        if (mediaStatus == null) {
            return null;
        }

        int windowSize = mediaStatus.getQueueItemCount();
        for (int i = 0; i < windowSize; i++) {
            MediaQueueItem mediaQueueItem = mediaStatus.getItemByIndex(i);
            String windowLessonHash = mediaQueueItem.getMedia().getMetadata().getString("lessonHash");
            if (windowLessonHash.equals(lessonHash)) {
                return mediaQueueItem;
            }
        }

        return null;
    }

    /**
     * Single gate for all cast access. Returns null without Play Services support, without a
     * current cast session, or when the session has no client.
     */
    private RemoteMediaClient remoteCastClient() {
        CastSession castSession = castSessionListener != null ?
                CastContext.getSharedInstance(getContext())
                        .getSessionManager()
                        .getCurrentCastSession() :
                null;
        return castSession != null ? castSession.getRemoteMediaClient() : null;
    }

    /**
     * Undoes addObservers. It also runs the listener's own removal, which unregisters the media
     * callback and stops the poll.
     */
    private void removeObservers() {
        if (castSessionListener == null) {
            return;
        }

        CastContext.getSharedInstance(getContext())
                .getSessionManager()
                .removeSessionManagerListener(castSessionListener);

        castSessionListener.removeObservers();
    }

    /**
     * Refreshes each control from the latest receiver status; called from showPlayerUi,
     * updateLoadingUi and status updates.
     */
    private void updateControlsUi() {
        updatePlayButtonUi();
        updatePrevNextButtonUi();
        updateSkipButtonsUi();
        updateSubtitlesUi();
        updateProgressUi();
    }

    /**
     * A fresh builder and formatter are made on each call and handed to ExoPlayer's time formatter
     * for both labels.
     */
    private void updateProgressUi() {
        RemoteMediaClient remoteMediaClient = remoteCastClient();

        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

        // Without a client, both labels and the bar are reset to the unset time.
        if (remoteMediaClient == null) {
            String durationString = Util.getStringForTime(formatBuilder, formatter, C.TIME_UNSET);
            String positionString = Util.getStringForTime(formatBuilder, formatter, C.TIME_UNSET);
            videoDurationLabelView.setText(durationString);
            videoPositionLabelView.setText(positionString);
            videoProgressView.setDuration(C.TIME_UNSET);
            videoProgressView.setPosition(C.TIME_UNSET);
            return;
        }

        long currentDuration = remoteMediaClient.getStreamDuration();
        // Shows the pending seek target while one is set, so the bar does not jump back between a
        // seek and the receiver's next report.
        long currentPosition = seekPosition == null || seekPosition == 0 ?
                lastReportedPosition :
                seekPosition;

        String durationString = Util.getStringForTime(formatBuilder, formatter, currentDuration);
        String positionString = Util.getStringForTime(formatBuilder, formatter, currentPosition);

        videoDurationLabelView.setText(durationString);
        videoPositionLabelView.setText(positionString);

        videoProgressView.setDuration(currentDuration);
        videoProgressView.setPosition(currentPosition);
    }

    /**
     * The stored rate is the source of truth. The receiver is changed only when its rate differs
     * by 0.1 or more: stored 1.5 against 1.45 sends nothing, while against 1.25 it sends 1.5.
     */
    private void updateSpeed() {
        Float playbackSpeed = CourseVideo.loadPlaybackRate();

        RemoteMediaClient remoteMediaClient = remoteCastClient();
        MediaStatus mediaStatus = castMediaStatus();
        if (remoteMediaClient == null || mediaStatus == null) {
            return;
        }

        double currentPlaybackSpeed = mediaStatus.getPlaybackRate();
        double speedDifference = Math.abs(playbackSpeed - currentPlaybackSpeed);
        if (speedDifference >= 0.1) {
            remoteMediaClient.setPlaybackRate(playbackSpeed);
        }
    }

    /**
     * The CC button is hidden when there is no current lesson or the lesson has no transcript.
     * Otherwise its icon shows the stored choice, and the receiver's active tracks are brought in
     * line with it.
     */
    private void updateSubtitlesUi() {
        Boolean subtitlesVisible = CourseVideo.loadSubtitlesVisible();

        if (currentLesson == null || StringUtils.isEmpty(currentLesson.getTranscriptURL())) {
            ccButtonView.setVisibility(View.GONE);
            return;
        }
        ccButtonView.setVisibility(View.VISIBLE);

        if (subtitlesVisible) {
            ccButtonView.setImageResource(R.drawable.closed_caption_white_full);
        } else {
            ccButtonView.setImageResource(R.drawable.closed_caption_white_outline);
        }

        RemoteMediaClient remoteMediaClient = remoteCastClient();
        MediaStatus mediaStatus = castMediaStatus();
        if (remoteMediaClient == null || mediaStatus == null) {
            return;
        }

        long[] activeMediaIds = mediaStatus.getActiveTrackIds();
        Boolean mediaIdActive = ArrayUtils.contains(activeMediaIds, 1L);

        // Calls the receiver only when the state of track 1 differs from the stored choice; an
        // empty array turns all tracks off.
        if (subtitlesVisible && !mediaIdActive) {
            remoteMediaClient.setActiveMediaTracks(new long[]{1L});
        }
        else if (!subtitlesVisible && mediaIdActive) {
            remoteMediaClient.setActiveMediaTracks(new long[]{});
        }
    }

    public Lesson getCurrentLesson() {
        return currentLesson;
    }

    public Long getLastReportedPosition() {
        return lastReportedPosition;
    }

    /**
     * Requires setSelectionDelegate to have been called first; the referenced delegate itself may
     * still be null.
     */
    public SelectionDelegate getSelectionDelegate() {
        return selectionDelegateRef.get();
    }

    @OnClick(R.id.closeButtonView)
    public void handleCloseButtonTap(Button closeButton) {
        notifySelectionDelegate("tapped", "button", "close");
    }

    @OnClick(R.id.fullscreenButtonView)
    public void handleFullscreenButtonTap(Button fullscreenButton) {
        notifySelectionDelegate("tapped", "button", "fullscreen");
    }

    @OnClick(R.id.lockedButtonView)
    public void handleLockedButtonTap(Button lockedButton) {
        notifySelectionDelegate("tapped", "button", "subscribe");
    }

    @OnClick(R.id.menuButtonView)
    public void handleMenuButtonTap(FaSolidButtonView menuButton) {
        // Sends the message name defined by CoursePlayerExoCanvasView, so the delegate handles
        // this menu tap the same way for both players.
        notifySelectionDelegate(CoursePlayerExoCanvasView.Messages.menuButtonPressed.name(), null);
    }

    @OnClick(R.id.exo_pause)
    public void handlePauseButtonTap(Button pauseButton) {
        pause();
    }

    @OnClick(R.id.exo_play)
    public void handlePlayButtonTap(Button playButton) {
        RemoteMediaClient remoteMediaClient = remoteCastClient();
        if (remoteMediaClient == null) {
            return;
        }

        remoteMediaClient.play();
    }

    /**
     * Debounced by 250 ms. Each tap cancels the pending switch, so a burst of taps moves only one
     * lesson, once the taps stop.
     */
    @OnClick(R.id.nextButtonView)
    public void handlePlayNextButtonTap() {
        lessonDebouncer.removeCallbacksAndMessages(null);
        lessonDebouncer.postDelayed(new Runnable() {
            @Override
            public void run() {
                handlePlayNextButtonTapDebounced();
            }
        }, 250);
    }

    /**
     * Needs course and currentLesson set; getLessonIndex(hash) is used as a position within the
     * lesson's chapter. Example: at lesson 2 of a 3-lesson chapter, index 3 is past the end, so
     * lesson 0 of the next chapter plays. In the final chapter nothing happens.
     */
    public void handlePlayNextButtonTapDebounced() {
        int currentChapterIndex = course.getChapterIndex(currentLesson.getHash());
        int currentLessonIndex = course.getLessonIndex(currentLesson.getHash()) + 1;

        List<Lesson> lessons = null;
        if (currentLessonIndex < course.getChapters().get(currentChapterIndex).getLessons().size()) {
            lessons = course.getChapters().get(currentChapterIndex).getLessons();
        } else if (currentChapterIndex + 1 < course.getChapters().size()) {
            lessons = course.getChapters().get(currentChapterIndex + 1).getLessons();
            currentLessonIndex = 0;
        } else {
            return;
        }

        play(lessons.get(currentLessonIndex), 0);
    }

    /**
     * Debounced the same way as the next button, on the same handler.
     */
    @OnClick(R.id.prevButtonView)
    public void handlePlayPreviousButtonTap() {
        lessonDebouncer.removeCallbacksAndMessages(null);
        lessonDebouncer.postDelayed(new Runnable() {
            @Override
            public void run() {
                handlePlayPreviousButtonTapDebounced();
            }
        }, 250);
    }

    /**
     * Needs course and currentLesson. From index 0 it steps back to the last lesson of the
     * previous chapter; from the first lesson of the first chapter it does nothing.
     */
    public void handlePlayPreviousButtonTapDebounced() {
        int currentChapterIndex = course.getChapterIndex(currentLesson.getHash());
        int currentLessonIndex = course.getLessonIndex(currentLesson.getHash()) - 1;

        Lesson lesson = null;
        if (currentLessonIndex >= 0) {
            lesson = course.getChapters().get(currentChapterIndex).getLessons().get(currentLessonIndex);
        } else if (currentChapterIndex - 1 >= 0) {
            Chapter chapter = course.getChapters().get(currentChapterIndex - 1);
            lesson = chapter.getLessons().get(chapter.getLessons().size() - 1);
        } else {
            return;
        }

        play(lesson, 0);
    }

    /**
     * Example: at 4000 ms the target is max(-6000, 0) = 0. A target of 0 counts as no pending seek
     * in updateProgressUi, so the bar keeps showing the last reported position.
     */
    @OnClick(R.id.skipBackButtonView)
    public void handleSkipBackButtonTap(ImageButton skipBackwardButton) {
        RemoteMediaClient remoteMediaClient = remoteCastClient();
        if (remoteMediaClient == null) {
            return;
        }

        long skipPosition = remoteMediaClient.getApproximateStreamPosition();
        seekPosition = Math.max(skipPosition - 10000, 0);
        remoteMediaClient.seek(seekPosition);
    }

    @OnClick(R.id.skipForwardButtonView)
    public void handleSkipForwardButtonTap(ImageButton skipForwardButton) {
        RemoteMediaClient remoteMediaClient = remoteCastClient();
        MediaQueueItem mediaQueueItem = currentCastItem();
        if (remoteMediaClient == null || mediaQueueItem == null) {
            return;
        }

        long skipPosition = remoteMediaClient.getApproximateStreamPosition();
        long skipDuration = (long) mediaQueueItem.getPlaybackDuration();
        // Clamped to the value the current queue item returns from getPlaybackDuration.
        seekPosition = Math.min(skipPosition + 10000, skipDuration);
        remoteMediaClient.seek(seekPosition);
    }

    @OnClick(R.id.startCourseButtonView)
    public void handleStartButtonTap(Button startButton) {
        autoPlay();
    }

    /**
     * Flips the stored choice; updateSubtitlesUi then redraws the icon and pushes the change to
     * the receiver.
     */
    @OnClick(R.id.ccButtonView)
    public void handleSubtitlesButtonTap(ImageButton subtitlesButton) {
        Boolean subtitlesVisible = CourseVideo.loadSubtitlesVisible();

        CourseVideo.saveSubtitlesVisible(!subtitlesVisible);

        updateSubtitlesUi();
    }

    /**
     * True only while the player panel is visible and the receiver is neither playing nor paused.
     * updateLoadingUi uses the same rule to show the spinner.
     */
    public Boolean isLoading() {
        MediaStatus mediaStatus = castMediaStatus();

        boolean isVisible = canvasWrapperView.getVisibility() == View.VISIBLE;
        int playerState = mediaStatus == null ? 0 : mediaStatus.getPlayerState();

        return isVisible && playerState != MediaStatus.PLAYER_STATE_PLAYING &&
                playerState != MediaStatus.PLAYER_STATE_PAUSED ?
                true :
                false;
    }

    /**
     * Falls back to logging when no delegate was set or the weak reference was cleared.
     */
    protected void notifySelectionDelegate(String selectionName, Object details) {
        SelectionDelegate selectionDelegate = selectionDelegateRef == null ?
                null :
                selectionDelegateRef.get();
        if (selectionDelegate == null) {
            Log.i(TAG, selectionName + ":" + details);
            return;
        }

        selectionDelegate.selected(selectionName, details);
    }

    protected void notifySelectionDelegate(String category, String action, Object details) {
        SelectionDelegate selectionDelegate = selectionDelegateRef == null ?
                null :
                selectionDelegateRef.get();
        if (selectionDelegate == null) {
            Log.i(TAG, category + ":" + action + ":" + details);
            return;
        }

        selectionDelegate.selected(category, action, details);
    }

    /**
     * Must be called when the host is destroyed. The listener stays registered with the shared
     * CastContext until removed, and the poll keeps reposting while a client exists.
     */
    public void onDestroy() {
        removeObservers();
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void pause() {
        RemoteMediaClient remoteMediaClient = remoteCastClient();
        if (remoteMediaClient == null) {
            return;
        }

        remoteMediaClient.pause();
    }

    /**
     * Picks the panel and reports the lesson, then drives the receiver in one of four ways. It
     * seeks within the same lesson, defers while the receiver is idle or buffering, jumps to the
     * lesson's existing queue item, or loads a fresh queue around it. Without a cast client only
     * the panel change and the report happen.
     */
    public void play(Lesson playLesson, long seekPosition) {
        isActive = true;

        // This must be computed before currentLesson is overwritten on the next line. A parked
        // lesson's replay counts as a switch.
        Boolean didSwitchLessons = currentLesson == null || playLesson == pendingLesson || !currentLesson.getHash().equals(playLesson.getHash());
        currentLesson = playLesson;

        Subscription subscription = User.getCurrent(getContext()).getSubscription();
        Boolean isSubscriptionValid = subscription != null && subscription.isActive();

        // Locked lessons show the locked panel and an offline phone shows the error panel; in both
        // cases the receiver is still driven below.
        if (playLesson.getPremium() && !isSubscriptionValid && !course.isCurrentlyOnTrial()) {
            showLockedUi();
        } else if (hasNetworkConnection()) {
            showPlayerUi();
        } else {
            showErrorUi("This lesson is not available offline. Please connect to the internet and try again.",
                    R.drawable.cloud_off_white);
        }

        notifySelectionDelegate(Messages.didSwitchToLesson.name(), playLesson.getHash());

        RemoteMediaClient remoteMediaClient = remoteCastClient();
        if (remoteMediaClient == null) {
            Log.i("switch", "a: " + seekPosition);
            return;
        }

        // For the same lesson it only seeks: a negative position is clamped to 0 and stored as the
        // pending seek target.
        if (!didSwitchLessons) {
            if (currentLesson != null) {
                this.seekPosition = Math.max(seekPosition, 0L);
                remoteMediaClient.seek(this.seekPosition);
                Log.i("switch", "b: " + seekPosition);
            }
            return;
        }

        MediaStatus mediaStatus = castMediaStatus();
        int playerState = mediaStatus == null ? 0 : mediaStatus.getPlayerState();
        // A queue change is deferred while the receiver is idle or buffering. The poll in
        // CastSessionListener replays it with position 0, and the replay loads it.
        if (playLesson != pendingLesson && (playerState == MediaStatus.PLAYER_STATE_IDLE ||
                playerState == MediaStatus.PLAYER_STATE_BUFFERING)) {
            pendingLesson = playLesson;
            Log.i("switch", "c: " + seekPosition);
            return;
        }

        pendingLesson = null;

        // Jumping to an item already queued keeps the window as it is; the receiver's next status
        // update then slides it through updateCastQueueFrame.
        MediaQueueItem mediaQueueItem = itemInCastQueue(currentLesson.getHash());
        if (mediaQueueItem != null) {
            int itemId = mediaQueueItem.getItemId();
            Log.i("switch", "d: " + seekPosition);
            remoteMediaClient.queueJumpToItem(itemId, seekPosition, null);
            return;
        }

        // Finds the lesson's position inside the built window so loading starts there. For a
        // lesson in the middle of a long course this is windowHalf, 10.
        MediaQueueItem[] mediaQueue = buildCastQueue(currentLesson);
        Integer startIndex = 0;
        for (MediaQueueItem mediaQueueItemSearch: mediaQueue) {
            String lessonHashSearch = mediaQueueItemSearch.getMedia().getMetadata().getString("lessonHash");
            if (lessonHashSearch.equals(currentLesson.getHash())) {
                break;
            }
            startIndex++;
        }
        Log.i("switch", "e: " + seekPosition + "," + startIndex + "," + currentLesson.getHash());
        // With repeat off, playback ends after the last queued item instead of wrapping to the
        // first.
        remoteMediaClient.queueLoad(mediaQueue, startIndex, MediaStatus.REPEAT_MODE_REPEAT_OFF,
                seekPosition, null);
    }

    /**
     * Call before any playback. course and courseSession are stored first because the calls that
     * follow, such as showStartUi, autoPlay and play, read them.
     */
    public void prepare(Course course, CourseSession courseSession, Boolean shouldAutoplay) {
        this.course = course;
        this.courseSession = courseSession;

        addObservers();

        showStartUi();
        // Binds the cast button to the app's Cast context so it can offer devices.
        CastButtonFactory.setUpMediaRouteButton(getContext().getApplicationContext(), castButtonView);

        RemoteMediaClient remoteMediaClient = remoteCastClient();
        MediaQueueItem mediaQueueItem = remoteMediaClient == null ? null : remoteMediaClient.getCurrentItem();
        MediaMetadata mediaMetadata = mediaQueueItem == null ? null : mediaQueueItem.getMedia().getMetadata();
        String castCourseHash = mediaMetadata == null ? "" : mediaMetadata.getString("courseHash");
        String castLessonHash = mediaMetadata == null ? "" : mediaMetadata.getString("lessonHash");
        // True when the receiver is already playing an item tagged with this course's hash.
        boolean isCurrentCourse = course.getHash().equals(castCourseHash);

        // The autoplay setting defaults to true when it was never saved; both it and
        // shouldAutoplay must be true.
        boolean settingsCourseAutoplay = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean(getContext().getString(R.string.settings_ui_course_should_autoplay),
                        true);

        // Attaches to the receiver's current lesson at its current position. play then finds
        // currentLesson equal to the lesson and pendingLesson unset, so it only seeks.
        if (isCurrentCourse){
            int chapterIndex = course.getChapterIndex(castLessonHash);
            int lessonIndex = course.getLessonIndex(castLessonHash);
            currentLesson = course.getChapters().get(chapterIndex).getLessons().get(lessonIndex);

            play(currentLesson, remoteMediaClient.getApproximateStreamPosition());
        }
        else if (shouldAutoplay && settingsCourseAutoplay) {
            autoPlay();
        }
    }

    @Override
    public void selected(String selectionName, Object details) {
        notifySelectionDelegate(selectionName, details);
    }

    @Override
    public void selected(String category, String action, Object details) {
        notifySelectionDelegate(category, action, details);
    }

    /**
     * Only refreshes a session already given to prepare, and only when the hashes match. A call
     * with no stored session, or with another course's session, is ignored.
     */
    public void setCourseSession(CourseSession courseSession) {
        if (this.courseSession == null) {
            return;
        }
        if (!courseSession.getHash().equals(this.courseSession.getHash())) {
            return;
        }
        this.courseSession = courseSession;
    }

    /**
     * On tablets in fullscreen the controls fit system windows. Otherwise fitting is off and the
     * padding is reset to 0, clearing any insets it had applied.
     */
    public void setFullscreen(Boolean shouldFullscreen) {
        fullscreenButtonView.setText(shouldFullscreen ? R.string.icon_compress : R.string.icon_expand);

        Boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet && shouldFullscreen) {
            controlsView.setFitsSystemWindows(true);
        } else {
            controlsView.setFitsSystemWindows(false);
            controlsView.setPadding(0, 0, 0, 0);
        }
    }

    public void setSelectionDelegate(SelectionDelegate selectionDelegate) {
        selectionDelegateRef = new WeakReference<SelectionDelegate>(selectionDelegate);
    }

    /**
     * Runs from every constructor: inflates the layout into this view and binds the annotated
     * fields and click handlers before anything touches them.
     */
    protected void setupUI(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.view_cast_player, this, true);
        ButterKnife.bind(this, this);

        // Without Play Services no session listener exists, which turns off every cast path
        // through remoteCastClient.
        if (BaseService.isGooglePlayServicesAvailable(getContext())) {
            castSessionListener = new CastSessionListener();
        }
    }

    /**
     * Each show method makes exactly one of the five panels visible and hides the other four.
     */
    protected void showErrorUi(String errorMessage, int errorIconId) {
        startCourseWrapperView.setVisibility(View.GONE);
        errorWrapperView.setVisibility(View.VISIBLE);
        lockedWrapperView.setVisibility(View.GONE);
        canvasWrapperView.setVisibility(View.GONE);
        loadingWrapperView.setVisibility(View.GONE);

        errorMessageLabelView.setText(errorMessage);
        errorIconImageView.setImageResource(errorIconId);
    }

    protected void showLoadingUi() {
        startCourseWrapperView.setVisibility(View.GONE);
        errorWrapperView.setVisibility(View.GONE);
        lockedWrapperView.setVisibility(View.GONE);
        canvasWrapperView.setVisibility(View.GONE);
        loadingWrapperView.setVisibility(View.VISIBLE);
    }

    protected void showLockedUi() {
        startCourseWrapperView.setVisibility(View.GONE);
        errorWrapperView.setVisibility(View.GONE);
        lockedWrapperView.setVisibility(View.VISIBLE);
        canvasWrapperView.setVisibility(View.GONE);
        loadingWrapperView.setVisibility(View.GONE);

        // Reads currentLesson, so play sets it before choosing this panel.
        Picasso.with(getContext())
                .load(currentLesson.getThumbnail())
                .into(lockedLessonImageView);
    }

    protected void showPlayerUi() {
        startCourseWrapperView.setVisibility(View.GONE);
        errorWrapperView.setVisibility(View.GONE);
        lockedWrapperView.setVisibility(View.GONE);
        canvasWrapperView.setVisibility(View.VISIBLE);
        loadingWrapperView.setVisibility(View.GONE);

        updateControlsUi();
    }

    protected void showStartUi() {
        startCourseWrapperView.setVisibility(View.VISIBLE);
        errorWrapperView.setVisibility(View.GONE);
        lockedWrapperView.setVisibility(View.GONE);
        canvasWrapperView.setVisibility(View.GONE);
        loadingWrapperView.setVisibility(View.GONE);

        String thumbnail = course.getThumbnail();
        // With no course thumbnail, the start image keeps whatever it showed before.
        if (StringUtils.isEmpty(thumbnail)) {
            return;
        }

        Picasso.with(getContext())
                .load(thumbnail)
                .placeholder(R.drawable.course_image_placeholder)
                .into(startCourseImageView);
    }

    /**
     * Clearing currentLesson and pendingLesson makes the next play count as a lesson switch and
     * drops any deferred load.
     */
    public void stop() {
        pause();
        isActive = false;
        currentLesson = null;
        pendingLesson = null;
    }

    /**
     * Shows the spinner over the visible player while the receiver is neither playing nor paused,
     * then refreshes the controls.
     */
    protected void updateLoadingUi() {
        MediaStatus mediaStatus = castMediaStatus();

        boolean isVisible = canvasWrapperView.getVisibility() == View.VISIBLE;
        int playerState = mediaStatus == null ? 0 : mediaStatus.getPlayerState();

        loadingWrapperView.setVisibility(isVisible && playerState != MediaStatus.PLAYER_STATE_PLAYING &&
                playerState != MediaStatus.PLAYER_STATE_PAUSED ?
                View.VISIBLE:
                View.GONE);

        updateControlsUi();
    }

    /**
     * The play button shows only while paused; in any other state, including no status, the pause
     * button shows. Both are dimmed to 0.3 and disabled unless the receiver is playing or paused.
     */
    protected void updatePlayButtonUi() {
        MediaStatus mediaStatus = castMediaStatus();

        int playerState = mediaStatus == null ? 0 : mediaStatus.getPlayerState();

        if (playerState == MediaStatus.PLAYER_STATE_PAUSED) {
            playButtonView.setVisibility(View.VISIBLE);
            pauseButtonView.setVisibility(View.GONE);
        } else {
            playButtonView.setVisibility(View.GONE);
            pauseButtonView.setVisibility(View.VISIBLE);
        }

        Boolean enabled = false;
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING ||
                playerState == MediaStatus.PLAYER_STATE_PAUSED) {
            playButtonView.setAlpha(1.0f);
            pauseButtonView.setAlpha(1.0f);
            enabled = true;
        } else {
            playButtonView.setAlpha(0.3f);
            pauseButtonView.setAlpha(0.3f);
            enabled = false;
        }

        playButtonView.setEnabled(enabled);
        pauseButtonView.setEnabled(enabled);
    }

    /**
     * Saves the rate only when it differs from the stored one; either way, updateSpeed then pushes
     * the stored rate to the receiver.
     */
    public void updatePlaybackRate(Float playbackRate) {
        Float currentPlaybackRate = CourseVideo.loadPlaybackRate();
        if (playbackRate.equals(currentPlaybackRate)) {
            updateSpeed();
            return;
        }

        CourseVideo.savePlaybackRate(playbackRate);

        updateSpeed();
    }

    /**
     * Requires a course with at least one chapter holding a lesson. Lessons are compared by
     * reference, so prev dims only on the exact first lesson object and next only on the last.
     */
    protected void updatePrevNextButtonUi() {
        List<Chapter> chapters = course.getChapters();
        Lesson firstLesson = chapters.get(0).getLessons().get(0);
        List<Lesson> lastChapterLessons = chapters.get(chapters.size() - 1).getLessons();
        Lesson lastLesson = lastChapterLessons.get(lastChapterLessons.size() - 1);

        MediaStatus mediaStatus = castMediaStatus();

        int playerState = mediaStatus == null ? 0 : mediaStatus.getPlayerState();
        boolean enabled = playerState == MediaStatus.PLAYER_STATE_PLAYING ||
                playerState == MediaStatus.PLAYER_STATE_PAUSED;

        prevButtonView.setAlpha(enabled && currentLesson != firstLesson ? 1.0f : 0.3f);
        nextButtonView.setAlpha(enabled && currentLesson != lastLesson ? 1.0f : 0.3f);

        prevButtonView.setEnabled(enabled && currentLesson != firstLesson);
        nextButtonView.setEnabled(enabled && currentLesson != lastLesson);
    }

    protected void updateSkipButtonsUi() {
        MediaStatus mediaStatus = castMediaStatus();

        int playerState = mediaStatus == null ? 0 : mediaStatus.getPlayerState();
        Boolean enabled = false;
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING ||
                playerState == MediaStatus.PLAYER_STATE_PAUSED) {
            skipForwardButtonView.setAlpha(1.0f);
            skipBackButtonView.setAlpha(1.0f);
            enabled = true;
        } else {
            skipForwardButtonView.setAlpha(0.3f);
            skipBackButtonView.setAlpha(0.3f);
            enabled = false;
        }

        skipForwardButtonView.setEnabled(enabled);
        skipBackButtonView.setEnabled(enabled);
    }

    /**
     * Passes the new resolution to Lesson.preferredVideoResolution, then replays the current
     * lesson at the receiver's current position.
     */
    public void updateVideoResolution(Integer nextVideoResolution) {
        Lesson.preferredVideoResolution(nextVideoResolution);

        RemoteMediaClient remoteMediaClient = remoteCastClient();
        MediaStatus mediaStatus = castMediaStatus();
        if (remoteMediaClient == null || mediaStatus == null) {
            return;
        }

        // Clearing the status's queue items means itemInCastQueue finds nothing. play therefore
        // rebuilds the queue with buildCastQueue and queueLoad rather than jumping to the old
        // item.
        mediaStatus.setQueueItems(null);

        Lesson updateLesson = currentLesson;
        long updatePosition = remoteMediaClient.getApproximateStreamPosition();
        // A null currentLesson makes play treat the same lesson as a switch instead of only
        // seeking.
        currentLesson = null;

        play(updateLesson, updatePosition);
    }
}
