/*
 * Shows one learning path as a single-column list. A PathDataSource fetches the path, the full
 * course list and the user's course sessions in parallel. Only when all three have arrived does it
 * build rows: an info header, the ordered core courses joined by progress links, and the
 * electives. Each response handler stores its result and calls generateViewModel, which returns
 * early until canShowData holds, so whichever response lands last builds the list. Row taps come
 * back through selected, which opens a course screen or rebuilds the data source for a retry. The
 * activity also registers a cast session listener between resume and pause, and adds bottom
 * spacing to some rows.
 */
package in.mjg.frontendmasters.screens.paths;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.activities.ContentActivity;
import in.mjg.frontendmasters.common.adapters.CollectionDataSource;
import in.mjg.frontendmasters.common.interfaces.ScreenDataSourceDelegate;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.misc.DisplayUtils;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.models.Path;
import in.mjg.frontendmasters.models.PathCourse;
import in.mjg.frontendmasters.screens.courses.CourseActivity;
import in.mjg.frontendmasters.screens.paths.views.PathCourseCompleteCellView;
import in.mjg.frontendmasters.screens.paths.views.PathCourseInProgressCellView;
import in.mjg.frontendmasters.screens.paths.views.PathInfoCellView;
import in.mjg.frontendmasters.screens.paths.views.PathNoteCellView;
import in.mjg.frontendmasters.screens.paths.views.PathProgressEndCellView;
import in.mjg.frontendmasters.screens.paths.views.PathProgressLinkCellView;
import in.mjg.frontendmasters.screens.paths.views.PathProgressStartCellView;
import in.mjg.frontendmasters.screens.paths.views.PathSectionHeaderView;
import in.mjg.frontendmasters.services.Api;
import in.mjg.frontendmasters.services.BaseService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jdeferred2.AlwaysCallback;
import org.jdeferred2.DoneCallback;
import org.jdeferred2.FailCallback;
import org.jdeferred2.Promise;

public class PathActivity extends ContentActivity implements ScreenDataSourceDelegate {

    private static final String TAG = "PathActivity";
    /**
     * Taken from the launching intent in onCreate and read by requestPath each time the path is
     * fetched, so it must be set before the first request runs.
     */
    private String pathHash;

    @BindView(R.id.listView) protected RecyclerView listView;

    /**
     * Stays null when Play Services are unavailable, which turns the registration in onPause and
     * onResume into no-ops.
     */
    private CastSessionListener castSessionListener;

    public PathActivity() {
        activityLayout = R.layout.activity_path;
    }

    private PathDataSource getDataSource() {
        return (PathDataSource) dataSource;
    }

    @Override
    protected void initDataSource() {
        // Each call builds a fresh data source that schedules its own full fetch; selected calls
        // this again for a retry, replacing the previous rows and request flags.
        dataSource = new PathDataSource(listView, this, this);
    }

    // region Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSupportActionBar(toolbarView);

        // The launching intent must carry a pathHash extra; an intent with no extras makes this
        // line throw.
        pathHash = getIntent().getExtras().getString("pathHash");

        loadingPanelView.setMessage("Loading learning path");
        emptyPanelView.setMessage("Learning path not found.");

        if (BaseService.isGooglePlayServicesAvailable(this)) {
            castSessionListener = new CastSessionListener();
        }

        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The data source is looked up on every layout pass, so the decoration keeps
                // working after a retry swaps in a new one.
                int adapterPosition = parent.getChildAdapterPosition(view);
                CollectionDataSource dataSource = getDataSource();

                Integer section = dataSource.getSectionIndex(adapterPosition);
                Integer row = dataSource.getRowIndex(adapterPosition);

                // Section 0 is the info header, and section 1 is the core list when the path has
                // core courses, so this spaces only the non-header rows of the elective section.
                // For example, an elective at section 2, row 3 gets a 10dp bottom gap, but when
                // there is no core section the electives become section 1 and get none.
                if (section > 1 && row > 0) {
                    int bottomSpacing = (int) DisplayUtils.convertDpsToPixels(10.0F);
                    outRect.bottom = bottomSpacing;
                }
            }
        });

        // The decoration is attached before the data source starts loading, so rows are spaced
        // from their first layout.
        initDataSource();
        updateMainUi();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The shared main menu is reused with its search entry hidden, and the cast button is
        // wired to the media route item.
        menu.findItem(R.id.action_search).setVisible(false);
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),
            menu,
            R.id.media_route_menu_item);

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (castSessionListener != null) {
            CastContext.getSharedInstance(this).getSessionManager().removeSessionManagerListener(castSessionListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with removal in onPause, so the listener is attached only
        // while the screen is in the foreground.
        if (castSessionListener != null) {
            CastContext.getSharedInstance(this).getSessionManager().addSessionManagerListener(castSessionListener);
        }

        // Refetches whenever any of the three results is missing, for example after a failure.
        // Each request method returns early while its own fetch is still loading, so an in-flight
        // request is not started twice.
        if (!getDataSource().canShowData()) {
            getDataSource().requestData();
        }
    }

    // endregion

    // region ScreenDataSourceDelegate

    @Override
    public void selected(String action, String type, Object value) {
        // A tap on the retry button rebuilds the data source. Course rows send view/course with
        // the course hash as the value, which opens that course. Everything else goes to the base
        // class.
        if (action.equals("tap") && type.equals("button") && value.equals("retry")) {
            initDataSource();

        } else if (action.equals("view") && type.equals("course")) {
            Intent intent = new Intent(this, CourseActivity.class);
            intent.putExtra("courseHash", (String)value);
            startActivity(intent);

        } else {
            super.selected(action, type, value);
        }
    }

    // endregion

    // region Main ui

    @Override
    protected void updateMainUiDebounced() {
        super.updateMainUiDebounced();
        // Layout setup is skipped until the content panel is visible.
        if (contentPanelView.getVisibility() != View.VISIBLE) {
            return;
        }

        int spanCount = 1;
        // A one-column grid acts as a plain vertical list; a new manager is installed on each
        // debounced update.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), spanCount);

        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
    }

    // endregion

    // region DataSource

    class PathDataSource extends CollectionDataSource {

        /**
         * The three request ids are distinct powers of two, so each names its own bit for the
         * loading, loaded and failed flags.
         */
        private static final int REQUEST_PATH = 1;
        private static final int REQUEST_COURSES = 2;
        private static final int REQUEST_COURSE_SESSIONS = 4;

        protected Path path;
        /**
         * Keyed by course hash, so path entries, which carry only hashes, can be matched to their
         * course and session.
         */
        protected Map<String, Course> courses;
        protected Map<String, CourseSession> courseSessions;

        public PathDataSource(RecyclerView listView, ScreenDataSourceDelegate delegate,
                              SelectionDelegate selectionDelegate) {
            super(listView, delegate, selectionDelegate);
            Runnable requestData = new Runnable() {
                @Override
                public void run() { requestData(); }
            };
            // Posting the first fetch, even 10 ms later, makes it run only after the constructor
            // has returned and initDataSource has stored this instance in dataSource.
            new Handler().postDelayed(requestData, 10L);
        }

        // region Requests & responses

        private void requestData() {
            requestPath();
            requestCourses();
            requestCourseSessions();
        }

        private void requestPath() {
            // Flags are set before the call and cleared in done or fail, while always reports the
            // request as resolved in either outcome. requestCourses and requestCourseSessions
            // follow the same sequence.
            if (isLoading(REQUEST_PATH)) return;
            setLoading(REQUEST_PATH);
            clearLoaded(REQUEST_PATH);
            clearFailed(REQUEST_PATH);

            notifyDelegateRequestStarted("path");
            Path.show(pathHash, null, Api.HTTPCachePolicy.PriorityCache)
                .done(new DoneCallback<Api.ApiResponse<Path>>() {
                    @Override
                    public void onDone(Api.ApiResponse<Path> result) {
                        clearLoading(REQUEST_PATH);
                        setLoaded(REQUEST_PATH);
                        processPathResponse(result.getResult());
                        notifyDelegateDataUpdated("path");
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Object error) {
                        clearLoading(REQUEST_PATH);
                        setFailed(REQUEST_PATH);
                    }
                })
                .always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object resolved, Object rejected) {
                        notifyDelegateRequestResolved("path");
                    }
                });
        }

        private void processPathResponse(Path result) {
            path = result;
            generateViewModel();
        }

        private void requestCourses() {
            if (isLoading(REQUEST_COURSES)) return;
            setLoading(REQUEST_COURSES);
            clearLoaded(REQUEST_COURSES);
            clearFailed(REQUEST_COURSES);

            notifyDelegateRequestStarted("courses");
            // A limit of 9999 asks for the whole catalogue in one response, since any course on
            // the path may need to be looked up by hash.
            Course.index(new HashMap<String, Object>() {{
                put("limit", "9999");
            }}, Api.HTTPCachePolicy.PriorityCache)
                .done(new DoneCallback<Api.ApiResponse<List<Course>>>() {
                    @Override
                    public void onDone(Api.ApiResponse<List<Course>> result) {
                        clearLoading(REQUEST_COURSES);
                        setLoaded(REQUEST_COURSES);
                        processCoursesResponse(result.getResult());
                        notifyDelegateDataUpdated("courses");
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Object error) {
                        clearLoading(REQUEST_COURSES);
                        setFailed(REQUEST_COURSES);
                    }
                })
                .always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object resolved, Object rejected) {
                        notifyDelegateRequestResolved("courses");
                    }
                });
        }

        private void processCoursesResponse(List<Course> results) {
            // The map is replaced, not merged. With duplicate hashes the later course wins, and an
            // empty list leaves canShowData false.
            courses = new HashMap<>();
            for (Course course : results) {
                courses.put(course.getHash(), course);
            }
            generateViewModel();
        }

        private void requestCourseSessions() {
            if (isLoading(REQUEST_COURSE_SESSIONS)) return;
            setLoading(REQUEST_COURSE_SESSIONS);
            clearLoaded(REQUEST_COURSE_SESSIONS);
            clearFailed(REQUEST_COURSE_SESSIONS);

            notifyDelegateRequestStarted("course_sessions");
            // The path and courses use the PriorityCache policy, but sessions use PriorityFresh,
            // so progress markers are built from a fresh fetch.
            CourseSession.index(null, Api.HTTPCachePolicy.PriorityFresh)
                .done(new DoneCallback<Api.ApiResponse<List<CourseSession>>>() {
                    @Override
                    public void onDone(Api.ApiResponse<List<CourseSession>> data) {
                        clearLoading(REQUEST_COURSE_SESSIONS);
                        setLoaded(REQUEST_COURSE_SESSIONS);
                        processCourseSessionsResponse(data.getResult());
                        notifyDelegateDataUpdated("course_sessions");
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Object error) {
                        clearLoading(REQUEST_COURSE_SESSIONS);
                        setFailed(REQUEST_COURSE_SESSIONS);
                    }
                })
                .always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object resolved, Object rejected) {
                        notifyDelegateRequestResolved("course_sessions");
                    }
                });
        }

        private void processCourseSessionsResponse(List<CourseSession> result) {
            courseSessions = new HashMap<>();
            for (CourseSession courseSession : result) {
                courseSessions.put(courseSession.getHash(), courseSession);
            }

            generateViewModel();
        }

        // endregion

        // region CollectionDataSource

        @Override
        public Boolean canShowData() {
            // All three responses must have arrived; an empty course list keeps the screen from
            // ever showing data.
            return path != null && courses != null && courses.size() > 0 && courseSessions != null;
        }

        @Override
        public void generateViewModel() {
            // Called after each response, this returns until the last of the three has arrived,
            // and also when the context is gone.
            if (!canShowData() || getContext() == null) return;
            sections = new ArrayList<>();

            List<Map<String, Object>> headerSection = new ArrayList<>();
            headerSection.add(new HashMap<String, Object>() {{
                put("type", PathInfoCellView.class);
                put("path", path);
                put("courseSessions", courseSessions);
            }});
            sections.add(new HashMap<String, Object>() {{
                put("rows", headerSection);
            }});

            if (path.getCore().size() > 0) {
                List<Map<String, Object>> coreRows = new ArrayList<>();

                coreRows.add(new HashMap<String, Object>() {{
                    put("type", PathSectionHeaderView.class);
                    put("name", "Core Coursework");
                    put("description", "(take these in order)");
                    put("imageUrl", "https://static.frontendmasters.com/assets/learning-paths/path-core-icon%40512.png");
                    put("shouldShowGradient", true);
                }});

                // Overall progress drives every marker: the start cell is on at 0.01 or more, and
                // the end cell only at exactly 1.0.
                final Double pathProgress = path.progress(courseSessions);
                final Boolean startOn = pathProgress >= 0.01;
                coreRows.add(new HashMap<String, Object>() {{
                    put("type", PathProgressStartCellView.class);
                    put("path", path);
                    put("on", startOn);
                }});

                final PathCourse lastPathCourse = path.getCore().get(path.getCore().size()-1);
                int coreIndex = 0;
                while (coreIndex < path.getCore().size()) {
                    PathCourse pathCourse = path.getCore().get(coreIndex);

                    coreIndex++;
                    // coreIndex is incremented first, so the n-th of N courses needs progress of
                    // at least n/N. With 4 core courses and progress 0.5, the links after the
                    // first two courses are on and the rest are off.
                    Double percentProgress = new Double(coreIndex) / path.getCore().size();
                    final Boolean coreCourseOn = percentProgress <= pathProgress;

                    String courseHash = pathCourse.getHash();
                    final Course course = this.courses.get(courseHash);
                    final CourseSession courseSession = this.courseSessions.get(courseHash);
                    // A course missing from the fetched list gets no row
                    if (course == null) continue;

                    // if this path course has been completed
                    if (courseSession != null &&
                        courseSession.getPercentViewed() == 1.0) {
                        // A session viewed at exactly 1.0 marks the course complete, and such rows
                        // show no note. Any other state, including having no session, falls to the
                        // in-progress branch.
                        coreRows.add(new HashMap<String, Object>() {{
                            put("type", PathCourseCompleteCellView.class);
                            put("path", path);
                            put("course", course);
                            put("tap", new HashMap<String, Object>() {{
                                put("action", "view");
                                put("type", "course");
                                put("value", course.getHash());
                            }});
                        }});

                    } else {
                        // A note adds its own text row plus a link cell before the course row, and
                        // both use this course's on state.
                        if (StringUtils.isNotEmpty(pathCourse.getNote())) {
                            coreRows.add(new HashMap<String, Object>() {{
                                put("type", PathNoteCellView.class);
                                put("text", pathCourse.getNote());
                            }});

                            coreRows.add(new HashMap<String, Object>() {{
                                put("type", PathProgressLinkCellView.class);
                                put("path", path);
                                put("on", coreCourseOn);
                            }});
                        }

                        Map<String, Object> courseMap = new HashMap<String, Object>() {{
                            put("type", PathCourseInProgressCellView.class);
                            put("course", course);
                            put("tap", new HashMap<String, Object>() {{
                                put("action", "view");
                                put("type", "course");
                                put("value", course.getHash());
                            }});
                        }};

                        // The session key is set only when a session exists, so courses that were
                        // never started have no session entry.
                        if (courseSession != null) {
                            courseMap.put("courseSession", courseSession);
                        }
                        coreRows.add(courseMap);
                    }

                    // The final core entry gets no trailing link, so the end cell follows it
                    // directly. Because the comparison is by hash, an earlier entry with the same
                    // hash also loses its link. If the last course is skipped as missing, the
                    // course before it still keeps its link.
                    if (!pathCourse.getHash().equals(lastPathCourse.getHash())) {
                        coreRows.add(new HashMap<String, Object>() {{
                            put("type", PathProgressLinkCellView.class);
                            put("path", path);
                            put("on", coreCourseOn);
                        }});
                    }
                }

                coreRows.add(new HashMap<String, Object>() {{
                    put("type", PathProgressEndCellView.class);
                    put("path", path);
                    put("on", pathProgress == 1.0);
                }});
                sections.add(new HashMap<String, Object>() {{
                    put("rows", coreRows);
                }});
            }

            if (path.getElective().size() > 0) {
                List<Map<String, Object>> electiveRows = new ArrayList<>();

                electiveRows.add(new HashMap<String, Object>() {{
                    put("type", PathSectionHeaderView.class);
                    put("name", "Elective Coursework");
                    put("imageUrl", "https://static.frontendmasters.com/assets/learning-paths/path-electives-icon%40512.png");
                    put("shouldShowGradient", false);
                }});

                // Electives get no progress links or notes, and the session is stored even when it
                // is null.
                for (PathCourse pathCourse : path.getElective()) {
                    String courseHash = pathCourse.getHash();
                    final Course course = this.courses.get(courseHash);
                    final CourseSession courseSession = this.courseSessions.get(courseHash);
                    if (course == null) continue;
                    electiveRows.add(new HashMap<String, Object>() {{
                        put("type", PathCourseInProgressCellView.class);
                        put("course", course);
                        put("courseSession", courseSession);
                        put("tap", new HashMap<String, Object>() {{
                            put("action", "view");
                            put("type", "course");
                            put("value", course.getHash());
                        }});
                    }});
                }

                sections.add(new HashMap<String, Object>() {{
                    put("rows", electiveRows);
                }});
            }

            // The base class takes the rebuilt sections; every rebuild then refreshes the whole
            // adapter and scrolls back to the top.
            super.generateViewModel();

            adapter.notifyDataSetChanged();
            listView.scrollToPosition(0);
        }

        // endregion
    }

    // endregion
}
