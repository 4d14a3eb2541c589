/*
 * Shows the bootcamp screen: it loads the current user and, only if that user has bootcamp
 * permission, fetches the bootcamp, the course list and the user's course sessions in parallel.
 * The inner data source keeps those three results. Each response handler calls generateViewModel,
 * which does nothing until all three are present, so whichever response arrives last builds the
 * sectioned rows. The activity takes row and button taps through selected(): retry builds a fresh
 * data source, enroll calls User.enroll and reloads, and a course tap opens CourseActivity. Load
 * state is tracked per request id through the loading, loaded and failed flags.
 */
package in.mjg.frontendmasters.screens.paths;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.material.snackbar.Snackbar;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.activities.ContentActivity;
import in.mjg.frontendmasters.common.adapters.CollectionDataSource;
import in.mjg.frontendmasters.common.interfaces.ScreenDataSourceDelegate;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.misc.DisplayUtils;
import in.mjg.frontendmasters.models.Bootcamp;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.models.PathCourse;
import in.mjg.frontendmasters.models.User;
import in.mjg.frontendmasters.screens.courses.CourseActivity;
import in.mjg.frontendmasters.screens.courses.views.BootcampEmptyView;
import in.mjg.frontendmasters.screens.paths.views.BootcampInfoCellView;
import in.mjg.frontendmasters.screens.paths.views.PathCourseCompleteCellView;
import in.mjg.frontendmasters.screens.paths.views.PathCourseInProgressCellView;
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

public class BootcampActivity extends ContentActivity implements ScreenDataSourceDelegate {

    /**
     * Chooses the snackbar text colour in showMessage: success gives white text, and any other
     * style gives red.
     */
    enum MessageStyle {
        success,
        error
    }

    /**
     * Sets inherited fields in the constructor, so they already hold these values when onCreate
     * runs.
     */
    public BootcampActivity() {
        activityLayout = R.layout.activity_bootcamp;
        selectedMenuItem = bootcampMenuItem;
    }

    private static final String TAG = "BootcampActivity";

    @BindView(R.id.listView)
    protected RecyclerView listView;
    /**
     * Stays null when Google Play services are unavailable, so onPause and onResume then skip
     * registering it with CastContext.
     */
    private ContentActivity.CastSessionListener castSessionListener;

    /**
     * On success this restarts the user-first request chain, so the screen reloads from a freshly
     * fetched user. On failure it only shows the error message and leaves the current data in
     * place.
     */
    private void enroll() {
        User.enroll().done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                showMessage("Congratulations! You are now enrolled in the Bootcamp.", MessageStyle.success);
                getDataSource().requestData();
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object failure) {
                showMessage("Failed to enroll. Please try again later.", MessageStyle.error);
            }
        });

    }

    /**
     * The cast holds because initDataSource, the only place in this class that assigns dataSource,
     * always stores a BootcampDataSource.
     */
    private BootcampDataSource getDataSource() {
        return (BootcampDataSource) this.dataSource;
    }

    @Override
    protected void initDataSource() {
        // Building a data source schedules its first load, so replacing the data source, as the
        // retry tap does, is enough to start a fresh load.
        this.dataSource = new BootcampDataSource(this.listView, this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.loadingPanelView.setMessage("Loading...");
        this.emptyPanelView.setMessage("No courses found.");

        if (BaseService.isGooglePlayServicesAvailable(this)) {
            this.castSessionListener = new ContentActivity.CastSessionListener();
        }

        // Adds 10dp of bottom space below every row except the first in sections with index above
        // 1. Section 0 is the info row, so the spacing can reach only the third section. When the
        // core list is empty, electives become section 1 and get no spacing. Example: electives at
        // section 2, row 0 (the header) gets none, and row 1 gets 10dp.
        this.listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                Integer position = parent.getChildAdapterPosition(view);
                CollectionDataSource dataSource = getDataSource();
                Integer sectionIndex = dataSource.getSectionIndex(position);
                Integer rowIndex = dataSource.getRowIndex(position);

                if (sectionIndex > 1 && rowIndex > 0) {
                    outRect.bottom = (int) DisplayUtils.convertDpsToPixels(10);
                }
            }
        });
        // Runs after the decoration is added, so the decoration is already attached to the list
        // when the data source is bound.
        this.initDataSource();
        this.updateMainUi();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // The search action from the shared main menu is hidden on this screen. The cast route
        // button is then bound to its menu item.
        searchMenuItem.setVisible(false);

        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the listener is only attached while the
        // activity is in the foreground.
        if (this.castSessionListener != null) {
            CastContext.getSharedInstance(this).getSessionManager().removeSessionManagerListener(this.castSessionListener);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.castSessionListener != null) {
            CastContext.getSharedInstance(this).getSessionManager().addSessionManagerListener(this.castSessionListener);
        }

        // Reloads on resume whenever any of bootcamp, courses or sessions is missing. On first
        // launch the constructor's delayed request also runs. If this request is still in flight
        // when that one fires, the isLoading guard in requestUser drops the second.
        if (!this.getDataSource().canShowData()) {
            this.getDataSource().requestData();
        }
    }

    @Override
    public void selected(String action, String type, Object item) {
        // Tap events from buttons call item.equals, so item must be non-null for them. Any
        // unmatched combination falls through to ContentActivity.
        if (action.equals("tap") && type.equals("button") && item.equals("retry")) {
            initDataSource();
        } else if (action.equals("tap") && type.equals("button") && item.equals("enroll")) {
            enroll();
        } else if (action.equals("view") && type.equals("course")) {
            Intent intent = new Intent(this, CourseActivity.class);
            intent.putExtra("courseHash", (String) item);
            this.startActivity(intent);
        } else {
            super.selected(action, type, item);
        }
    }

    public void showMessage(String message, MessageStyle style) {
        // The snackbar is created as indefinite, and setDuration then replaces that with a 5000 ms
        // timeout. The Dismiss action can still close it sooner.
        final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setDuration(5000);

        View snackBarView = snackbar.getView();
        TextView snackText = snackBarView.findViewById(R.id.snackbar_text);
        snackText.setTextColor(style == MessageStyle.success ? Color.WHITE : Color.RED);

        snackbar.setAction("Dismiss", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        }).show();
    }

    @Override
    protected void updateMainUiDebounced() {
        ((BootcampEmptyView) this.emptyPanelView).setUser(getDataSource().user);

        super.updateMainUiDebounced();

        // The list setup below runs only when the base class has made the content panel visible.
        // Each such update installs a new single-column grid layout manager and a default
        // animator.
        if (this.contentPanelView.getVisibility() != View.VISIBLE) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        this.listView.setLayoutManager(layoutManager);
        this.listView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Fetches and holds the screen's data and turns it into sections of row maps. In each row map,
     * "type" names the cell view class and the other keys carry that cell's data.
     */
    public class BootcampDataSource extends CollectionDataSource {

        /**
         * Each request's loading, loaded and failed flags are keyed by one of these ids, which are
         * distinct powers of two.
         */
        private static final int REQUEST_USER = 1;
        private static final int REQUEST_BOOTCAMP = 2;
        private static final int REQUEST_SESSIONS = 8;
        private static final int REQUEST_COURSES = 4;

        /**
         * These maps are keyed by course hash. Bootcamp, courses and courseSessions stay null
         * until their response arrives, which is what canShowData checks.
         */
        protected Map<String, Course> courses;
        protected Map<String, CourseSession> courseSessions;
        protected Bootcamp bootcamp;
        protected User user;

        public BootcampDataSource(RecyclerView listView, ScreenDataSourceDelegate delegate, SelectionDelegate selectionDelegate) {
            super(listView, delegate, selectionDelegate);

            // Posting with a 10 ms delay on the constructing thread's looper makes the first
            // request start only after the constructor, and the activity's assignment of
            // dataSource, have finished.
            Runnable requestDataRunnable = new Runnable() {
                @Override
                public void run() {
                    requestData();
                }
            };
            new Handler().postDelayed(requestDataRunnable, 10);
        }

        /**
         * Rebuilds the map from scratch on each response. If two sessions share a hash, the later
         * one in the list wins.
         */
        private void processSessionsResponse(List<CourseSession> courseSessions) {
            this.courseSessions = new HashMap<String, CourseSession>();
            for (CourseSession courseSession : courseSessions) {
                this.courseSessions.put(courseSession.getHash(), courseSession);
            }

            this.generateViewModel();
        }

        private void requestBootcamp() {
            // All four request methods follow the same pattern. A request already in flight is not
            // started twice. Otherwise the method sets loading and clears old loaded and failed
            // marks, then notifies the delegate. On success it sets loaded before processing the
            // result and then reports the update. On failure it sets failed. In both cases it
            // reports the request as resolved.
            if (this.isLoading(REQUEST_BOOTCAMP)) return;

            this.setLoading(REQUEST_BOOTCAMP);
            this.clearLoaded(REQUEST_BOOTCAMP);
            this.clearFailed(REQUEST_BOOTCAMP);

            this.notifyDelegateRequestStarted("bootcamp");

            // Called with no parameters and the PriorityFresh cache policy.
            Bootcamp.index(null, Api.HTTPCachePolicy.PriorityFresh).done(new DoneCallback() {

                @Override
                public void onDone(Object result) {
                    BootcampDataSource.this.clearLoading(REQUEST_BOOTCAMP);
                    BootcampDataSource.this.setLoaded(REQUEST_BOOTCAMP);

                    Api.ApiResponse apiResponse = (Api.ApiResponse) result;
                    BootcampDataSource.this.processBootcampResponse((Bootcamp) apiResponse.getResult());

                    notifyDelegateDataUpdated("bootcamp");
                }
            }).fail(new FailCallback() {
                @Override
                public void onFail(Object failure) {
                    BootcampDataSource.this.clearLoading(REQUEST_BOOTCAMP);
                    BootcampDataSource.this.setFailed(REQUEST_BOOTCAMP);
                }
            }).always(new AlwaysCallback() {
                @Override
                public void onAlways(Promise.State state, Object resolved, Object rejected) {
                    notifyDelegateRequestResolved("bootcamp");
                }
            });
        }

        private void requestCourses() {
            if (this.isLoading(REQUEST_COURSES)) return;

            this.setLoading(REQUEST_COURSES);
            this.clearLoaded(REQUEST_COURSES);
            this.clearFailed(REQUEST_COURSES);

            this.notifyDelegateRequestStarted("courses");

            // Asks for up to 9999 courses with bootcamp permission in one response, so that
            // generateViewModel can look up every path course by hash.
            Map<String, Object> params = new HashMap<String, Object>() {
                {
                    put("limit", "9999");
                    put("permission", "bootcamp");
                }
            };

            Course.index(params, Api.HTTPCachePolicy.PriorityFresh).done(new DoneCallback() {
                @SuppressWarnings("unchecked")
                @Override
                public void onDone(Object result) {
                    BootcampDataSource.this.clearLoading(REQUEST_COURSES);
                    BootcampDataSource.this.setLoaded(REQUEST_COURSES);

                    Api.ApiResponse apiResponse = (Api.ApiResponse) result;
                    BootcampDataSource.this.processCoursesResponse((List<Course>) apiResponse.getResult());

                    notifyDelegateDataUpdated("courses");
                }
            }).fail(new FailCallback() {
                @Override
                public void onFail(Object failure) {
                    BootcampDataSource.this.clearLoading(REQUEST_COURSES);
                    BootcampDataSource.this.setFailed(REQUEST_COURSES);
                }
            }).always(new AlwaysCallback() {
                @Override
                public void onAlways(Promise.State state, Object resolved, Object rejected) {
                    notifyDelegateRequestResolved("courses");
                }
            });
        }

        /**
         * Starts only the user request. The bootcamp, courses and sessions requests follow from
         * processUserResponse once the user has loaded.
         */
        private void requestData() {
            requestUser();
        }

        private void requestSessions() {
            if (this.isLoading(REQUEST_SESSIONS)) return;

            this.setLoading(REQUEST_SESSIONS);
            this.clearLoaded(REQUEST_SESSIONS);
            this.clearFailed(REQUEST_SESSIONS);

            this.notifyDelegateRequestStarted("sessions");

            CourseSession.index(null, Api.HTTPCachePolicy.PriorityFresh).done(new DoneCallback() {
                @SuppressWarnings("unchecked")
                @Override
                public void onDone(Object result) {
                    BootcampDataSource.this.clearLoading(REQUEST_SESSIONS);
                    BootcampDataSource.this.setLoaded(REQUEST_SESSIONS);

                    Api.ApiResponse apiResponse = (Api.ApiResponse) result;
                    BootcampDataSource.this.processSessionsResponse((List<CourseSession>) apiResponse.getResult());

                    notifyDelegateDataUpdated("sessions");
                }
            }).fail(new FailCallback() {
                @Override
                public void onFail(Object failure) {
                    BootcampDataSource.this.clearLoading(REQUEST_SESSIONS);
                    BootcampDataSource.this.setFailed(REQUEST_SESSIONS);
                }
            }).always(new AlwaysCallback() {
                @Override
                public void onAlways(Promise.State state, Object resolved, Object rejected) {
                    notifyDelegateRequestResolved("sessions");
                }
            });
        }

        private void requestUser() {
            if (this.isLoading(REQUEST_USER)) return;

            this.setLoading(REQUEST_USER);
            this.clearLoaded(REQUEST_USER);
            this.clearFailed(REQUEST_USER);

            this.notifyDelegateRequestStarted("user");

            User.refreshCurrent(getContext()).done(new DoneCallback() {
                @Override
                public void onDone(Object result) {
                    BootcampDataSource.this.clearLoading(REQUEST_USER);
                    BootcampDataSource.this.setLoaded(REQUEST_USER);

                    Api.ApiResponse apiResponse = (Api.ApiResponse) result;
                    BootcampDataSource.this.processUserResponse((User) apiResponse.getResult());

                    notifyDelegateDataUpdated("user");
                }
            }).fail(new FailCallback() {
                @Override
                public void onFail(Object failure) {
                    BootcampDataSource.this.clearLoading(REQUEST_USER);
                    BootcampDataSource.this.setFailed(REQUEST_USER);
                }
            }).always(new AlwaysCallback() {
                @Override
                public void onAlways(Promise.State state, Object resolved, Object rejected) {
                    notifyDelegateRequestResolved("user");
                }
            });
        }

        /**
         * The user is not required here. A user without bootcamp permission never triggers the
         * other three requests, so this stays false for them.
         */
        @Override
        public Boolean canShowData() {
            return (
                this.bootcamp != null &&
                this.courses != null &&
                this.courseSessions != null
            );
        }

        @Override
        public void generateViewModel() {
            // Returns early until all three results exist and a context is available. This is why
            // each response handler can call it unconditionally.
            if (!this.canShowData() || this.getContext() == null) {
                return;
            }

            this.sections = new ArrayList<>();

            List<Map> pathInfoRows = new ArrayList<>();
            pathInfoRows.add(new HashMap<String, Object>() {
                {
                    put("type", BootcampInfoCellView.class);
                    put("path", bootcamp);
                    put("courseSessions", courseSessions);
                }
            });

            this.sections.add(new HashMap<String, Object>() {
                {
                    put("rows", pathInfoRows);
                }
            });

            // The core section is a chain of progress nodes: a start node, then each course,
            // joined by links, then an end node. It is built only when the bootcamp lists core
            // courses.
            if (this.bootcamp.getCore().size() > 0) {
                List<Map> coreRows = new ArrayList<>();
                coreRows.add(new HashMap<String, Object>() {
                    {
                        put("type", PathSectionHeaderView.class);
                        put("name", "Core Coursework");
                        put("description", "(take these in order)");
                        put("imageUrl", "https://static.learning.example/assets/learning-paths/path-core-icon%40512.png");
                        put("shouldShowGradient", true);
                    }
                });

                Double pathProgress = this.bootcamp.progress(courseSessions);
                coreRows.add(new HashMap<String, Object>() {
                    {
                        put("type", PathProgressStartCellView.class);
                        put("path", bootcamp);
                        // The start node is lit once overall progress reaches 0.01.
                        put("on", pathProgress >= 0.01);
                    }
                });

                // The last course's hash marks the course that gets no trailing link cell.
                PathCourse lastCourse = this.bootcamp.getCore().get(this.bootcamp.getCore().size() - 1);

                for (int courseIndex = 0; courseIndex < this.bootcamp.getCore().size(); courseIndex++) {
                    final PathCourse pathCourse = this.bootcamp.getCore().get(courseIndex);
                    // Core course i (0-based) of n is lit when (i + 1) / n <= progress. Example:
                    // with n = 4 and progress 0.5, index 0 gives 0.25 (lit), index 1 gives 0.5
                    // (lit) and index 2 gives 0.75 (unlit). The links after a course and before
                    // its note take the same value.
                    final Boolean isOn = new Double(courseIndex + 1) / this.bootcamp.getCore().size() <= pathProgress;

                    final String courseHash = pathCourse.getHash();

                    final Course course = this.courses.get(courseHash);
                    final CourseSession courseSession = this.courseSessions.get(courseHash);

                    // Courses missing from the fetched map are skipped along with their links. If
                    // the last core course is missing, the course before it still ends with a
                    // link.
                    if (course == null) {
                        continue;
                    }

                    // Only a session with percent viewed exactly 1.0 shows the completed cell. A
                    // completed course also shows no note.
                    if (courseSession != null && courseSession.getPercentViewed() == 1.0) {
                        coreRows.add(new HashMap<String, Object>() {
                            {
                                put("type", PathCourseCompleteCellView.class);
                                put("path", bootcamp);
                                put("course", course);
                                put(
                                    "tap",
                                    new HashMap<String, Object>() {
                                        {
                                            put("action", "view");
                                            put("type", "course");
                                            put("value", course.getHash());
                                        }
                                    }
                                );
                            }
                        });
                    } else {
                        // A non-empty note adds a note cell and an extra link, both placed before
                        // the course cell.
                        if (StringUtils.isNotEmpty(pathCourse.getNote())) {
                            coreRows.add(new HashMap<String, Object>() {
                                {
                                    put("type", PathNoteCellView.class);
                                    put("text", pathCourse.getNote());
                                }
                            });

                            coreRows.add(new HashMap<String, Object>() {
                                {
                                    put("type", PathProgressLinkCellView.class);
                                    put("path", bootcamp);
                                    put("on", isOn);
                                }
                            });
                        }

                        Map<String, Object> courseWidgetMap = new HashMap<String, Object>() {
                            {
                                put("type", PathCourseInProgressCellView.class);
                                put("course", course);
                                put("tap", new HashMap<String, Object>() {
                                    {
                                        put("action", "view");
                                        put("type", "course");
                                        put("value", course.getHash());
                                    }
                                });
                            }
                        };

                        // The session is added only when one exists, so the in-progress cell then
                        // gets no "courseSession" key at all.
                        if (courseSession != null) {
                            courseWidgetMap.put("courseSession", courseSession);
                        }
                        coreRows.add(courseWidgetMap);
                    }

                    // The comparison is by hash, so any core entry that shares the last course's
                    // hash also gets no trailing link.
                    if (!pathCourse.getHash().equals(lastCourse.getHash())) {
                        coreRows.add(new HashMap<String, Object>() {
                            {
                                put("type", PathProgressLinkCellView.class);
                                put("path", bootcamp);
                                put("on", isOn);
                            }
                        });
                    }
                }

                coreRows.add(new HashMap<String, Object>() {
                    {
                        put("type", PathProgressEndCellView.class);
                        put("path", bootcamp);
                        // The end node is lit only when progress equals exactly 1.0.
                        put("on", pathProgress == 1.0);
                    }
                });

                this.sections.add(new HashMap<String, Object>() {
                    {
                        put("rows", coreRows);
                    }
                });
            }

            // The electives section has a header without description or gradient and no progress
            // nodes. Each elective that was found in the course map becomes an in-progress cell.
            if (this.bootcamp.getElective().size() > 0) {
                List<Map> electiveRows = new ArrayList<>();

                electiveRows.add(new HashMap<String, Object>() {
                    {
                        put("type", PathSectionHeaderView.class);
                        put("name", "Elective Coursework");
                        put("imageUrl", "https://static.learning.example/assets/learning-paths/path-electives-icon%40512.png");
                        put("shouldShowGradient", false);
                    }
                });

                for (PathCourse pathCourse : this.bootcamp.getElective()) {
                    final String courseHash = pathCourse.getHash();

                    final Course course = this.courses.get(courseHash);
                    final CourseSession courseSession = this.courseSessions.get(courseHash);

                    if (course == null) {
                        continue;
                    }

                    electiveRows.add(new HashMap<String, Object>() {
                        {
                            put("type", PathCourseInProgressCellView.class);
                            put("course", course);
                            // Unlike the core rows, this key is set even when the session is null.
                            put("courseSession", courseSession);
                            put(
                                "tap",
                                new HashMap<String, Object>() {
                                    {
                                        put("action", "view");
                                        put("type", "course");
                                        put("value", course.getHash());
                                    }
                                }
                            );
                        }
                    });
                }

                this.sections.add(new HashMap<String, Object>() {
                    {
                        put("rows", electiveRows);
                    }
                });
            }

            // The base class rebuilds from the new sections, then the adapter is refreshed. Every
            // rebuild scrolls the list back to the top.
            super.generateViewModel();
            adapter.notifyDataSetChanged();

            listView.scrollToPosition(0);
        }

        protected void processBootcampResponse(Bootcamp bootcamp) {
            this.bootcamp = bootcamp;
            this.generateViewModel();
        }

        protected void processCoursesResponse(List<Course> courses) {
            this.courses = new HashMap<String, Course>();
            for (Course course : courses) {
                this.courses.put(course.getHash(), course);
            }

            this.generateViewModel();
        }

        /**
         * Without bootcamp permission nothing more is requested. Only the stored user reaches the
         * empty view. With permission, the three requests run in parallel and the last response to
         * arrive produces the rows.
         */
        protected void processUserResponse(User user) {
            this.user = user;
            if (user.hasBootcampPermission()) {
                this.requestBootcamp();

                this.requestCourses();
                this.requestSessions();
            }
        }
    }
}
