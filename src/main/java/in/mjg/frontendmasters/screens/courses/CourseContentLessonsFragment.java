/*
 * Shows a course's lessons as one flat list: a description row, then for each chapter a chapter
 * row followed by one row per lesson. The inner data source is created only once the course, its
 * session and the bound list view all exist; prepare and onCreateView each try, so whichever runs
 * last creates it. Selections requested before then are stored as pending indices and applied in
 * updateMainUi when the data source reports data. Tapped rows carry their list position, which is
 * mapped back to chapter and lesson indices and reported as didSelectLesson. Messenger messages
 * about connectivity and session progress rebuild the rows.
 */
package in.mjg.frontendmasters.screens.courses;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beldafen.services.Messenger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.adapters.CollectionDataSource;
import in.mjg.frontendmasters.common.interfaces.ScreenDataSourceDelegate;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.receivers.NetworkChangeReceiver;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.models.Chapter;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.models.Lesson;
import in.mjg.frontendmasters.models.LessonSession;
import in.mjg.frontendmasters.models.Subscription;
import in.mjg.frontendmasters.models.User;
import in.mjg.frontendmasters.screens.courses.views.CourseChapterCellView;
import in.mjg.frontendmasters.screens.courses.views.CourseDescriptionCellView;
import in.mjg.frontendmasters.screens.courses.views.CourseLessonCellView;
import in.mjg.frontendmasters.services.Downloader;
import in.mjg.frontendmasters.services.Progress;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseContentLessonsFragment extends Fragment implements SelectionDelegate, ScreenDataSourceDelegate, Messenger.Observer {
    /**
     * Exactly 23 characters, the length limit older Android versions place on log tags.
     */
    private static final String TAG = "CourseContentLessonsFra";

    /**
     * Held weakly so this fragment does not keep its delegate alive; notifySelectionDelegate
     * checks both for no reference and for a cleared one.
     */
    private WeakReference<SelectionDelegate> selectionDelegateRef;
    private CourseContentLessonsDataSource dataSource;
    /**
     * Set by the first touch on the list and reset only when the view is recreated; while true,
     * automatic scrolls are skipped.
     */
    private boolean didInteractWithList;
    private Course course;
    private CourseSession courseSession;
    /**
     * Boxed so that null means nothing is pending; select always sets both together.
     */
    private Integer pendingChapterIndex, pendingLessonIndex; //prepare/ select lesson before datasource is available

    @BindView(R.id.listView)
    protected RecyclerView listView;

    public CourseContentLessonsFragment() {
        // Required empty public constructor
    }

    private CourseContentLessonsDataSource getDataSource() {
        return dataSource;
    }

    /**
     * Runs the delayed scroll tasks on the looper of the thread that constructed the fragment.
     */
    private Handler scrollDebouncer = new Handler();

    /*
     * ScreenDataSourceDelegate
     * --------------
     */

    @Override
    public void didResolveRequest(String path) {
        // All three data source callbacks funnel into updateMainUi, which applies any pending
        // selection once data can be shown.
        updateMainUi();
    }

    @Override
    public void didStartRequest(String path) {
        updateMainUi();
    }

    @Override
    public void didUpdateData(String path) {
        updateMainUi();
    }

    /**
     * Every child of the list is cast to ItemView, so every row view must implement it or this
     * throws ClassCastException.
     */
    protected List<ItemView> findTableCellViews(RecyclerView recyclerView) {
        List<ItemView> cellViews = new ArrayList<>();
        for (int i=0; i<recyclerView.getChildCount(); i++) {
            ItemView cellView = (ItemView) recyclerView.getChildAt(i);
            cellViews.add(cellView);
        }
        return cellViews;
    }

    /*
     * Getters
     * -------------
     */

    public Course getCourse() {
        return course;
    }

    public CourseSession getCourseSession() {
        return courseSession;
    }

    public Lesson getSelectedLesson() {
        // Returns null until the data source exists.
        if (getDataSource() == null) {
            return null;
        }
        return getDataSource().getSelectedLesson();
    }

    public SelectionDelegate getSelectionDelegate() {
        return selectionDelegateRef.get();
    }

    /*
     * Messenger.Observer
     * -------------
     */

    @Override
    public void handleMessage(String name, Object data) {
        // Connectivity changes the canPlayVideo flag of lesson rows, so the rows are rebuilt.
        if (name.equals("services::network::connectivity::changed")) {
            synchronizeViewModel();
            return;
        }
        if (name.equals("services::progress::updated::session")) {
            if (getDataSource() == null) { //UI not ready
                return;
            }
            if (courseSession == null) {
                return;
            }
            // The payload must be a CourseSession. Updates for other sessions are ignored by
            // comparing hashes.
            CourseSession updateCourseSession = (CourseSession) data;
            if (!updateCourseSession.getHash().equals(courseSession.getHash())) { //coursesession does not match
                return;
            }
            courseSession = updateCourseSession;
            // The session is replaced in both places; the data source's own copy is what
            // generateViewModel reads.
            getDataSource().setCourseSession(updateCourseSession);
            return;
        }
    }

    /*
     * Data
     * -------------
     */

    protected void initDataSource() {
        // Returns quietly until course, session and list view are all present. Each call that gets
        // past the checks builds a new data source, e.g. when prepare runs again after the view
        // exists.
        if (course == null) {
            return;
        }
        if (courseSession == null) {
            return;
        }
        if (listView == null) {
            return;
        }
        dataSource = new CourseContentLessonsDataSource(listView, this, this, course, courseSession);
    }

    /*
     * Events
     * -------------
     */

    protected void notifySelectionDelegate(String selector, Object object) {
        // With no delegate set, or once it has been garbage collected, the event is only logged.
        if (selectionDelegateRef == null) {
            Log.i(TAG, selector + ":" + object);
            return;
        }
        SelectionDelegate selectionDelegate = selectionDelegateRef.get();
        if (selectionDelegate == null) {
            Log.i(TAG, selector + ":" + object);
            return;
        }
        selectionDelegate.selected(selector, object);
    }

    protected void notifySelectionDelegate(String selector, String key, Object object) {
        if (selectionDelegateRef == null) {
            Log.i(TAG, selector + ":" + key + ":" + object);
            return;
        }
        SelectionDelegate selectionDelegate = selectionDelegateRef.get();
        if (selectionDelegate == null) {
            Log.i(TAG, selector + ":" + key + ":" + object);
            return;
        }
        selectionDelegate.selected(selector, key, object);
    }

    @Override
    public void selected(String selector, Object object) {
        notifySelectionDelegate(selector, object);
    }

    @Override
    public void selected(String selector, String key, Object object) {
        // Completion toggles are recorded through Progress and not forwarded; the object must be a
        // String.
        if (selector.equals("set-user-complete") && key.equals("lesson")) {
            Progress.getInstance().recordLessonUserCompleted(course, courseSession, (String) object, true);
            return;
        }
        if (selector.equals("unset-user-complete") && key.equals("lesson")) {
            Progress.getInstance().recordLessonUserCompleted(course, courseSession, (String) object, false);
            return;
        }
        notifySelectionDelegate(selector, key, object);
    }

    /*
     * Lifecycle
     * -------------
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_content_lessons, container, false);

        ButterKnife.bind(this, view);

        // Session updates are ignored until a data source exists, so registering before
        // initDataSource is harmless. They are released in onDestroy, not with the view: the
        // pager drops this page's view while other tabs show, and the session must stay current.
        Messenger.getInstance().register("services::network::connectivity::changed", this);
        Messenger.getInstance().register("services::progress::updated::session", this);

        // Reset with each new view, so automatic scrolling works again after the view is
        // recreated.
        didInteractWithList = false;
        listView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        listView.setItemAnimator(new DefaultItemAnimator());

        // Returning false leaves the touch to the RecyclerView's normal scrolling; the listener
        // only records that the user interacted.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                didInteractWithList = true;
                return false;
            }
        });

        // Covers the case where prepare ran before the view existed and so could not create the
        // data source.
        initDataSource();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this observer from every message it registered for.
        Messenger.getInstance().unregister(this);
    }

    /*
     * Methods
     * -------------
     */

    public void prepare(Course course, CourseSession courseSession) {
        this.course = course;
        this.courseSession = courseSession;

        // If the view is not created yet, this returns early and onCreateView creates the data
        // source later.
        initDataSource();
    }

    /**
     * Rebinds only the rows currently on screen with freshly generated row data, without a full
     * adapter refresh. The instanceof test also fails when the data source is null.
     */
    public void refreshVisible(RecyclerView recyclerView) {
        if (!(getDataSource() instanceof CollectionDataSource)) {
            return;
        }
        List<ItemView> cellViews = findTableCellViews(recyclerView);
        for (ItemView cellView : cellViews) {
            int index = recyclerView.getChildAdapterPosition(cellView);

            // A child with no adapter position is skipped, since it has no row to bind.
            if (index == RecyclerView.NO_POSITION) { //may be transitioning out/lazy loaded
                continue;
            }
            cellView.setData(getDataSource().getRow(index));
        }
    }

    public void scrollToLesson(int chapterIndex, int lessonIndex) {
        // Skipped once the user has touched the list; -1 for either index means there is nothing
        // to scroll to.
        if (didInteractWithList) { //cancel scroll
            return;
        }
        if (chapterIndex == -1) {
            return;
        }
        if (lessonIndex == -1) {
            return;
        }
        // Runs 100 ms later, so context, data source and index are checked again at that point.
        // For example, chapter 1, lesson 2, with chapter 0 holding 3 lessons, maps to position
        // 1+1+3+1+2 = 8.
        scrollDebouncer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getContext() == null) {
                    return;
                }
                if (getDataSource() == null) {
                    return;
                }
                RecyclerView.SmoothScroller smoothScroller = new CourseLessonsSmoothScroller(getContext());
                int index = getDataSource().getAdapterIndex(chapterIndex, lessonIndex);
                if (index == -1) {
                    return;
                }
                if (index >= getDataSource().getItemCount()) {
                    return;
                }
                smoothScroller.setTargetPosition(index);
                listView.getLayoutManager().startSmoothScroll(smoothScroller);
            }
        }, 100);
    }

    /**
     * Passing true scrolls even after the user has touched the list.
     */
    public void scrollToSelectedLesson(Boolean ignoreInteraction) {
        if (didInteractWithList && !ignoreInteraction) { //cancel scroll
            return;
        }
        scrollDebouncer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getContext() == null) {
                    return;
                }
                if (getDataSource() == null) {
                    return;
                }
                // The selected adapter position, which is -1 when nothing is selected.
                int index = getDataSource().getSelectedPosition();
                if (index == -1) {
                    return;
                }
                if (index >= getDataSource().getItemCount()) {
                    return;
                }
                RecyclerView.SmoothScroller smoothScroller = new CourseLessonsSmoothScroller(getContext());
                smoothScroller.setTargetPosition(index);
                listView.getLayoutManager().startSmoothScroll(smoothScroller);
            }
        }, 100);
    }

    public void select(int chapterIndex, int lessonIndex) {
        // Without a data source the request is stored and replayed by updateMainUi.
        if (getDataSource() == null) {
            pendingChapterIndex = chapterIndex;
            pendingLessonIndex = lessonIndex;
            return;
        }
        getDataSource().select(chapterIndex, lessonIndex);
    }

    public void setSelectionDelegate(SelectionDelegate selectionDelegate) {
        this.selectionDelegateRef = new WeakReference<>(selectionDelegate);
    }

    /**
     * Rebuilds the rows, then pushes them into the visible cells.
     */
    public void synchronizeViewModel() {
        if (getDataSource() == null) {
            return;
        }
        getDataSource().generateViewModel();
        refreshVisible(listView);
    }

    public void updateMainUi() {
        if (listView == null) {
            return;
        }
        // Reads the field directly; calls come from the data source's callbacks, by which time it
        // exists.
        if (!dataSource.canShowData()) {
            return;
        }
        // A pending selection is applied and scrolled to once, then cleared, so later data updates
        // do not move the list again.
        if ((pendingChapterIndex != null) || (pendingLessonIndex != null)) {
            getDataSource().select(pendingChapterIndex, pendingLessonIndex);
            scrollToLesson(pendingChapterIndex, pendingLessonIndex);
            pendingChapterIndex = null;
            pendingLessonIndex = null;
        }
    }

    /*
     * Subclass Definitions
     * -------------
     */

    class CourseContentLessonsDataSource extends CollectionDataSource {
        private Course course;
        private CourseSession courseSession;

        /**
         * Row model for the lesson list. It keeps its own course and session, builds rows in a
         * fixed order and translates between list positions and chapter/lesson indices.
         */
        public CourseContentLessonsDataSource(RecyclerView recyclerView,
                                              ScreenDataSourceDelegate screenDataSourceDelegate,
                                              SelectionDelegate selectionDelegate,
                                              Course course,
                                              CourseSession courseSession) {
            super(recyclerView, screenDataSourceDelegate, selectionDelegate);

            this.course = course;
            this.courseSession = courseSession;

            Runnable fetchRunnable = new Runnable() {
                @Override
                public void run() {
                    requestData();
                }
            };

            // The first build is posted 10 ms later on a handler for the current thread, so the
            // constructor returns, and the fragment's field is assigned, before any rows are built
            // or reported.
            new Handler().postDelayed(fetchRunnable, 10);
        }

        /**
         * Builds the rows, refreshes the whole adapter, then tells the delegate that data changed.
         */
        private void requestData() {
            generateViewModel();
            adapter.notifyDataSetChanged();
            notifyDelegateDataUpdated(null);
        }

        private void setCourseSession(CourseSession courseSession) {
            // Replaces the session that row generation reads, then resynchronizes so the rows can
            // reflect the new lesson sessions.
            this.courseSession = courseSession;
            synchronizeViewModel();
        }

        @Override
        public Boolean canShowData() {
            return (course != null) && (courseSession != null) && !isLoading();
        }

        @Override
        public void generateViewModel() {
            // When data cannot be shown or there is no context, the previous sections stay
            // unchanged.
            if (!canShowData()) {
                return;
            }
            if (getContext() == null) {
                return;
            }
            // A single section; the order in which rows are added here defines the positions
            // decoded by getAdapterIndex, getChapterIndex and getLessonIndex.
            sections = new ArrayList<>();

            /*
             * Rows
             * -------------
             */

            List<Map<String, Object>> rows = new ArrayList<>();
            sections.add(new HashMap<String, Object>() {{ put("rows", rows); }});

            rows.add(new HashMap<String, Object>() {{
                put("type", CourseDescriptionCellView.class);
                put("course", course);
                put("courseSession", courseSession);
            }});

            // Access and connectivity are evaluated once per rebuild and shared by all lesson
            // rows.
            Boolean isOnTrial = course.isCurrentlyOnTrial();
            Subscription subscription = User.getCurrent(getContext()).getSubscription();
            Boolean isSubscribed = ((subscription != null) && (subscription.isActive()));
            Boolean isOnline = (NetworkChangeReceiver.getConnectivityStatus(getContext()) != NetworkChangeReceiver.TYPE_NOT_CONNECTED);

            for (final Chapter chapter : course.getChapters()) {
                rows.add(new HashMap<String, Object>() {{
                    put("type", CourseChapterCellView.class);
                    put("chapter", chapter);
                    put("courseSession", courseSession);
                }});

                for (final Lesson lesson : chapter.getLessons()) {
                    // Null when the session has no entry for this lesson's hash.
                    LessonSession lessonSession = courseSession.getLessonSessions().get(lesson.getHash());

                    Download download = Downloader.getInstance().get(course.getHash(), lesson.getHash());
                    Boolean isDownloaded = (download != null) && (download.getStatus() == Status.COMPLETED);

                    // A lesson is playable if the user has access (it is free, or the user is
                    // subscribed or on trial) and it can be reached (the device is online or the
                    // video is fully downloaded). For example, a premium lesson without a
                    // subscription or trial is not playable even when downloaded.
                    Boolean canPlayVideo = ((!lesson.getPremium() || isSubscribed || isOnTrial) && (isOnline || isDownloaded));
                    rows.add(new HashMap<String, Object>() {{
                        put("type", CourseLessonCellView.class);
                        put("course", course);
                        put("lesson", lesson);
                        put("lessonSession", lessonSession);
                        put("canPlayVideo", canPlayVideo);

                        //interaction
                        put("tap", new HashMap<String, Object>() {{
                            put("action", "selected");
                            put("type", "item");
                            // Evaluated before this lesson's row is appended, so the value is the
                            // row's own position. For example, the first lesson of the first
                            // chapter gets "2", after the description and chapter rows.
                            put("value", "" + rows.size());
                        }});
                    }});
                }
            }

            // Called only after the sections have been filled.
            super.generateViewModel();
        }

        /**
         * Mirrors the row order: one description row, and for each chapter its row plus its
         * lessons. chapterIndex must be a valid chapter index, and lessonIndex is not checked
         * against the chapter's size, so callers compare the result with getItemCount.
         */
        public int getAdapterIndex(int chapterIndex, int lessonIndex) {
            if (chapterIndex == -1) {
                return -1;
            }
            if (lessonIndex == -1) {
                return -1;
            }
            int index = 0;
            index += 1; //skip courseDescription
            for (int i=0; i<=chapterIndex; i++) {
                Chapter chapter = course.getChapters().get(i);
                index += 1; //chapter
                if (i == chapterIndex) {
                    index += lessonIndex;
                    break;
                }
                index += chapter.getLessons().size();
            }
            return index;
        }

        /**
         * Inverse walk over the same row order. Position 0 (description) and any chapter row give
         * -1, as do positions past the last lesson. With chapter 0 holding 3 lessons, position 2
         * gives 0 and position 6 gives 1.
         */
        public int  getChapterIndex(int index) {
            if (index == -1) {
                return -1;
            }
            if (sections == null) {
                return -1;
            }
            if (sections.size() < 1) {
                return -1;
            }
            index -= 1; //course
            if (index < 0) {
                return -1;
            }
            for (int i=0; i<course.getChapters().size(); i++) {
                index -= 1; //chapter
                if (index < 0) {
                    return -1;
                }
                Chapter chapter = course.getChapters().get(i);
                for (int j=0; j<chapter.getLessons().size(); j++) {
                    index -= 1; //lesson
                    if (index < 0) {
                        return i;
                    }
                }
            }
            return -1;
        }

        public Course getCourse() {
            return course;
        }

        public CourseSession getCourseSession() {
            return courseSession;
        }

        /**
         * Same walk as getChapterIndex but returns the lesson's index within its chapter. With
         * chapter 0 holding 3 lessons, position 6 drops to 5 after the description, to 4 after
         * chapter 0, to 1 after its lessons and to 0 after chapter 1, so the first lesson there
         * gives 0.
         */
        public int getLessonIndex(int index) {
            if (index == -1) {
                return -1;
            }
            if (sections == null) {
                return -1;
            }
            if (sections.size() < 1) {
                return -1;
            }
            index -= 1; //skip courseDescription
            if (index < 0) {
                return -1;
            }
            for (int i=0; i<course.getChapters().size(); i++) {
                index -= 1; //chapter
                if (index < 0) {
                    return -1;
                }
                Chapter chapter = course.getChapters().get(i);
                for (int j=0; j<chapter.getLessons().size(); j++) {
                    index -= 1; //lesson
                    if (index < 0) {
                        return j;
                    }
                }
            }
            return -1;
        }

        public Lesson getSelectedLesson() {
            if (course == null) {
                return null;
            }
            // Maps the selected position back to chapter and lesson indices, then looks the lesson
            // up in the course.
            int selectedIndex = getSelectedPosition();
            if (selectedIndex == -1) {
                return null;
            }
            int chapterIndex = getChapterIndex(selectedIndex);
            int lessonIndex = getLessonIndex(selectedIndex);
            Chapter chapter = course.getChapters().get(chapterIndex);
            return chapter.getLessons().get(lessonIndex);
        }

        public void select(int chapterIndex, int lessonIndex) {
            // Either index being -1 yields -1, which is passed on as the selected position.
            int adapterIndex = getAdapterIndex(chapterIndex, lessonIndex);
            setSelectedPosition(adapterIndex);
        }

        /*
         * Events
         * -------------
         */

        @Override
        public void selected(String selector, Object object) {
            notifySelectionDelegate(selector, object);
        }

        @Override
        public void selected(String selector, String key, Object object) {
            // Handles taps on lesson rows, whose value is the row position as a string built in
            // generateViewModel. Tapping the row that is already selected does nothing.
            if (selector.equals("selected") && key.equals("item")) {
                FirebaseCrashlytics.getInstance().log("selected: " + object);

                String stringValue = (String) object;
                // Throws NumberFormatException if the value is not numeric.
                int selectedIndex = new Integer(stringValue);
                if (selectedIndex == -1) { //invalid selection
                    return;
                }
                if (selectedIndex == getSelectedPosition()) { //already selected
                    return;
                }
                super.selected(selector, key, object);

                int chapterIndex = getChapterIndex(selectedIndex);
                int lessonIndex = getLessonIndex(selectedIndex);

                FirebaseCrashlytics.getInstance().log("selected: " + chapterIndex + ":" + lessonIndex);
                // Reported as "chapter:lesson", e.g. position 6 with chapter 0 holding 3 lessons
                // gives "1:0".
                notifySelectionDelegate("didSelectLesson", chapterIndex + ":" + lessonIndex);
                return;
            }
            notifySelectionDelegate(selector, key, object);
        }
    }

    /**
     * Scrolls a target row to the top of the list. Its speed is 75 divided by the screen density,
     * in milliseconds per pixel: at 480 dpi that is about 0.156 ms per pixel, roughly 156 ms per
     * 1000 pixels.
     */
    public class CourseLessonsSmoothScroller extends LinearSmoothScroller {
        public CourseLessonsSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START; //align top
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return 75.0F/displayMetrics.densityDpi;
        }
    }
}
