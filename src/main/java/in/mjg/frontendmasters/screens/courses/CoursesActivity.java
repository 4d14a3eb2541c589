/*
 * Shows the course catalogue as a searchable grid, loading courses and per-course sessions through
 * an inner data source whose filter rule subclasses supply. The data source starts both requests
 * shortly after it is constructed. Each response stores its data and resets the query, but nothing
 * is filtered or rendered until both have arrived and at least one course exists. The activity
 * feeds the search view's text into setQuery and refetches on resume when nothing can be shown or
 * no search is active. It opens the course screen when a course selection arrives, and attaches a
 * Cast session listener while resumed if Play Services is available.
 */
package in.mjg.frontendmasters.screens.courses;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.activities.ContentActivity;
import in.mjg.frontendmasters.common.adapters.CollectionDataSource;
import in.mjg.frontendmasters.common.interfaces.ScreenDataSourceDelegate;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.screens.courses.views.CoursesCourseCellView;
import in.mjg.frontendmasters.services.Api;
import in.mjg.frontendmasters.services.BaseService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.jdeferred2.AlwaysCallback;
import org.jdeferred2.DoneCallback;
import org.jdeferred2.FailCallback;
import org.jdeferred2.Promise;

public abstract class CoursesActivity extends ContentActivity implements ScreenDataSourceDelegate {
    private static final String TAG = "CoursesActivity";

    /**
     * Tracks the loading state of the two requests separately by request code, and turns the
     * filtered courses into a single section of grid rows.
     */
    public abstract class CoursesDataSource extends CollectionDataSource {
        protected static final int REQUEST_COURSES = 1;
        protected static final int REQUEST_SESSIONS = 2;

        /**
         * The list that filter works from; processSessionsResponse resets it to receivedCourses
         * before refiltering.
         */
        protected List<Course> allCourses;
        /** The courses as last received; filter() may narrow allCourses to a subset of them. */
        private List<Course> receivedCourses;
        /**
         * Set by filter and read by generateViewModel, which lists these courses in this order.
         */
        protected List<Course> filteredCourses;
        /**
         * Maps course hash to session; built only from the sessions response.
         */
        protected Map<String, CourseSession> courseSessions;

        /**
         * Stored only once data can be shown; a query set earlier is not kept.
         */
        protected String query;
        public CoursesDataSource(RecyclerView recyclerView, ScreenDataSourceDelegate delegate, SelectionDelegate selectionDelegate) {
            super(recyclerView, delegate, selectionDelegate);
        }

        private void processSessionsResponse(List<CourseSession> items) {
            // Sessions are keyed by course hash; a duplicate hash keeps the last session.
            // Resetting the query renders the list if courses are also in, filtered anew from
            // all of them, since the new sessions may admit courses an earlier pass left out.
            this.courseSessions = new HashMap<>();
            for(CourseSession session : items) {
                courseSessions.put(session.getHash(), session);
            }
            this.allCourses = this.receivedCourses;
            this.setQuery("");
        }

        private void requestData() {
            this.requestCourses();
            this.requestSessions();
        }

        private void requestSessions() {
            // A request already in flight is not repeated, and the flags from an earlier result
            // are cleared before the new one starts.
            if(this.isLoading(REQUEST_SESSIONS)) {
                return;
            }

            this.setLoading(REQUEST_SESSIONS);
            this.clearLoaded(REQUEST_SESSIONS);
            this.clearFailed(REQUEST_SESSIONS);
            this.notifyDelegateRequestStarted("sessions");
            // On success, the loading flag is cleared and the data processed before the delegate
            // hears of the update, so it sees the new sessions. The always callback reports the
            // request as resolved after either success or failure.
            CourseSession.index(null, Api.HTTPCachePolicy.PriorityFresh)
                .done(new DoneCallback() {
                    @Override
                    public void onDone(Object object) {
                        Api.ApiResponse res = (Api.ApiResponse)object;
                        CoursesDataSource.this.clearLoading(REQUEST_SESSIONS);
                        CoursesDataSource.this.setLoaded(REQUEST_SESSIONS);
                        CoursesDataSource.this.processSessionsResponse((List<CourseSession>) res.getResult());
                        CoursesDataSource.this.notifyDelegateDataUpdated("sessions");
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Object object) {
                        CoursesDataSource.this.clearLoading(REQUEST_SESSIONS);
                        CoursesDataSource.this.setFailed(REQUEST_SESSIONS);
                    }
                })
                .always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object resolved, Object rejected) {
                        CoursesDataSource.this.notifyDelegateRequestResolved("sessions");
                    }
                });
        }

        @Override
        public Boolean canShowData() {
            // Sessions may be empty but must have arrived; an empty course list counts as nothing
            // to show.
            return this.allCourses != null && this.allCourses.size() > 0 && this.courseSessions != null;
        }

        protected abstract void filter();

        @Override
        public void generateViewModel() {
            // Without a context, or before both responses are in, the previous view model is left
            // as it was.
            if (!this.canShowData() || this.getContext() == null) { return; }

            sections = new ArrayList<>();

            final List<Map<String, Object>> rows = new ArrayList<>();

            sections.add(new HashMap<String, Object>() {{
                put("rows", rows);
            }});

            for(int i = 0; i < filteredCourses.size(); i++) {
                final Course course = filteredCourses.get(i);
                // A course with no session under its hash gets a null courseSession entry.
                final CourseSession courseSession = this.courseSessions.get(course.getHash());
                rows.add(new HashMap<String, Object>() {{
                    put("type", CoursesCourseCellView.class);
                    put("course", course);
                    put("courseSession", courseSession);
                    // Records action view, type course and the course hash. These are the same
                    // strings and value with which the activity's selected opens a course.
                    put("tap", new HashMap<String, Object>() {{
                        put("action", "view");
                        put("type", "course");
                        put("value", course.getHash());
                    }});
                }});
            };
            // The base class runs after sections is filled; the list is then redrawn and scrolled
            // to the top, so each new query shows its first result.
            super.generateViewModel();
            this.adapter.notifyDataSetChanged();
            this.listView.scrollToPosition(0);
        }

        public String getQuery() {
            return this.query;
        }

        protected void processCoursesResponse(List<Course> items) {
            // Both fields point at the same list; resetting the query renders it only if sessions
            // have already arrived.
            allCourses = receivedCourses = items;
            this.setQuery("");
        }

        protected void requestCourses() {
            if(this.isLoading(REQUEST_COURSES)) {
                return;
            }

            this.setLoading(REQUEST_COURSES);
            this.clearLoaded(REQUEST_COURSES);
            this.clearFailed(REQUEST_COURSES);
            this.notifyDelegateRequestStarted("courses");
            // The limit goes out as the string 9999 in the request parameters.
            Course.index(new HashMap<String, Object>() {{
                put("limit", "9999");
            }}, Api.HTTPCachePolicy.PriorityFresh)
                .done(new DoneCallback() {
                    @Override
                    public void onDone(Object object) {
                        Api.ApiResponse res = (Api.ApiResponse)object;
                        CoursesDataSource.this.clearLoading(REQUEST_COURSES);
                        CoursesDataSource.this.setLoaded(REQUEST_COURSES);
                        CoursesDataSource.this.processCoursesResponse((List<Course>) res.getResult());
                        CoursesDataSource.this.notifyDelegateDataUpdated("courses");
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Object object) {
                        CoursesDataSource.this.clearLoading(REQUEST_COURSES);
                        CoursesDataSource.this.setFailed(REQUEST_COURSES);
                    }
                })
                .always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object resolved, Object rejected) {
                        CoursesDataSource.this.notifyDelegateRequestResolved("courses");
                    }
                });
        }

        /**
         * Scores each course by where the lowercased, trimmed query appears: 100 for the title, 10
         * for instructor names and 1 for the description, so a match in both title and description
         * scores 101. Courses scoring 0 are dropped, and the rest are sorted by score, then newest
         * published first, then title ignoring case. An empty query is contained in every string,
         * so any course with a non-empty field scores above 0.
         */
        protected List<Course> search(String _query, List<Course> courses) {
            final String query = _query.toLowerCase().trim();
            final Map<String, Integer> scores = new HashMap<>();
            Integer weight;
            for (Course course : courses) {
                weight = 0;
                if(StringUtils.isNotEmpty(course.getTitle()) && course.getTitle().toLowerCase().contains(query)) {
                    weight += 100;
                }

                if(StringUtils.isNotEmpty(course.instructorNames()) && course.instructorNames().toLowerCase().contains(query)) {
                    weight += 10;
                }

                if(StringUtils.isNotEmpty(course.getDescription()) && course.getDescription().toLowerCase().contains(query)) {
                    weight += 1;
                }
                // Scores are keyed by hash, so two courses sharing a hash both take the score of
                // the later one.
                scores.put(course.getHash(), weight);
            }

            Predicate<Course> filterPredicate = new Predicate<Course>() {
                @Override
                public boolean apply(Course course) {
                    String hash = course.getHash();
                    return scores.get(hash) > 0;
                }
            };

            Comparator<Course> sortComparator = new Comparator<Course>() {
                @Override
                public int compare(Course courseA, Course courseB) {
                    String hashA = courseA.getHash();
                    String hashB = courseB.getHash();

                    Integer scoreA = scores.get(hashA);
                    Integer scoreB = scores.get(hashB);

                    String titleA = courseA.getTitle();
                    String titleB = courseB.getTitle();

                    Long timeA = courseA.getPublished();
                    Long timeB = courseB.getPublished();

                    if(scoreA != scoreB) {
                        return scoreB.compareTo(scoreA); // Higher score
                    }

                    if(!Objects.equals(timeA, timeB)) {
                        return timeB.compareTo(timeA); // Newer time
                    }

                    return titleA.compareToIgnoreCase(titleB); // Ascending title
                }
            };

            return FluentIterable.from(courses).filter(filterPredicate).toSortedList(sortComparator);
        }

        /**
         * Before both responses have arrived this returns without storing the query, so text typed
         * early is lost; otherwise it refilters and rebuilds the rows.
         */
        public void setQuery(String query) {
            if(!this.canShowData()) {
                return;
            }
            this.query = query;
            this.filter();
            this.generateViewModel();
        }

        {
            // Runs for every data source built. The fetch is posted 10 ms later on the
            // constructing thread's Handler, so it starts only after the whole constructor chain,
            // including a subclass's, has returned.
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    CoursesDataSource.this.requestData();
                }
            };
            new Handler().postDelayed(task, 10);
        }
    }

    @BindView(R.id.listView)
    protected RecyclerView listView;

    @BindView(R.id.searchView)
    protected MaterialSearchView searchView;

    private CastSessionListener castSessionListener;

    public CoursesActivity() {
        activityLayout = R.layout.activity_courses;
    }

    private CoursesDataSource getDataSource() {
        return (CoursesDataSource) dataSource;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open search before it can leave the screen.
        if(this.searchView.isSearchOpen()) {
            this.searchView.closeSearch();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            // Set on submit so that the next text-change callback is skipped; the submitted query
            // has already been applied by onQueryTextSubmit.
            boolean didSubmit = false;

            @Override
            public boolean onQueryTextChange(String newText) {
                if(didSubmit) {
                    didSubmit = false;
                    return false;
                }
                CoursesActivity.this.getDataSource().setQuery(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                didSubmit = true;
                CoursesActivity.this.getDataSource().setQuery(query);
                return false;
            }
        });
        this.searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                // Reopening search restores the query the data source holds.
                CoursesActivity.this.searchView.setQuery(CoursesActivity.this.getDataSource().getQuery(), false);
            }

            @Override
            public void onSearchViewClosed() {

            }
        });

        this.loadingPanelView.setMessage("Loading course list");
        this.emptyPanelView.setMessage("No courses found");

        // The Cast listener exists only when Play Services is available, and onResume and onPause
        // check it for null before touching the Cast context.
        if(BaseService.isGooglePlayServicesAvailable(this)) {
            // Setup cast
            this.castSessionListener = new CastSessionListener();
        }

        this.initDataSource();
        this.updateMainUi();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        // Register a view with MaterialSearchView
        MenuItem item = menu.findItem(R.id.action_search);
        this.searchView.setMenuItem(item);

        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        if(this.castSessionListener != null) {
            CastContext castContext = CastContext.getSharedInstance(this);
            castContext.getSessionManager().removeSessionManagerListener(this.castSessionListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(this.castSessionListener != null) {
            CastContext castContext = CastContext.getSharedInstance(this);
            castContext.getSessionManager().addSessionManagerListener(this.castSessionListener);
        }

        // A response resets the query to empty, so data is refetched on resume only when nothing
        // can be shown yet or no search is active; an active search keeps its results.
        if(!this.getDataSource().canShowData() || StringUtils.isEmpty(this.getDataSource().getQuery())) {
            this.getDataSource().requestData();
        }
    }

    @Override
    public void selected(String type, String subtype, Object object) {
        // Retry rebuilds the data source through initDataSource. A course selection carries the
        // course hash, which is passed to CourseActivity as the courseHash extra.
        if(type.equals("tap") && subtype.equals("button") && object.equals("retry")) {
            this.initDataSource();
            return;
        }
        else if(type.equals("view") && subtype.equals("course")) {
            Intent intent = new Intent(this, CourseActivity.class);
            intent.putExtra("courseHash", (String)object);
            startActivity(intent);
            return;
        }

        super.selected(type, subtype, object);
    }

    @Override
    protected void updateMainUiDebounced() {
        super.updateMainUiDebounced();

        // Grid and search settings are applied only while the content panel is shown.
        if (this.contentPanelView.getVisibility() != View.VISIBLE) {
            return;
        }

        // Adjust layout parameters
        Integer columnCount = this.getResources().getInteger(R.integer.course_grid_columns);

        GridLayoutManager glm = new GridLayoutManager(this.getApplicationContext(), columnCount);
        this.listView.setLayoutManager(glm);
        this.listView.setItemAnimator(new DefaultItemAnimator());

        this.searchView.setVoiceSearch(false);
        this.searchView.setEllipsize(true);
        // Keeps the search field in step with the data source's query after each UI update.
        this.searchView.setQuery(this.getDataSource().getQuery(), false);
    }
}
