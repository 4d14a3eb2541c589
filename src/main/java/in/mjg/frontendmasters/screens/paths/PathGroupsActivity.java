/*
 * Shows the learning paths screen: a grid of path groups, each with a full-width header row
 * followed by one cell per path. The nested data source fetches path groups and course sessions as
 * two separate requests. It rebuilds the row list only once both have arrived, so each path cell
 * can be drawn with the user's session data. The activity starts the fetch when the screen is
 * created and again on every resume, retries by replacing the data source, and opens PathActivity
 * when a path cell is tapped.
 */
package in.mjg.frontendmasters.screens.paths;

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

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.activities.ContentActivity;
import in.mjg.frontendmasters.common.adapters.CollectionDataSource;
import in.mjg.frontendmasters.common.interfaces.ScreenDataSourceDelegate;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.models.Path;
import in.mjg.frontendmasters.models.PathGroup;
import in.mjg.frontendmasters.screens.paths.views.PathGroupsGroupHeaderView;
import in.mjg.frontendmasters.screens.paths.views.PathGroupsPathCellView;
import in.mjg.frontendmasters.services.Api;
import in.mjg.frontendmasters.services.BaseService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred2.AlwaysCallback;
import org.jdeferred2.DoneCallback;
import org.jdeferred2.FailCallback;
import org.jdeferred2.Promise;

/**
 * Passed to its data source as both the screen delegate and the selection delegate, so loading
 * callbacks and row taps come back here.
 */
public class PathGroupsActivity extends ContentActivity implements ScreenDataSourceDelegate {
    @BindView(R.id.listView)
    protected RecyclerView listView;

    private static final String TAG = "PathGroupsActivity";

    /**
     * Stays null when Google Play Services is unavailable, and the cast listener calls in onPause
     * and onResume are skipped in that case.
     */
    private CastSessionListener castSessionListener;

    /**
     * These inherited fields are set in the constructor, so they are already in place before any
     * lifecycle callback runs.
     */
    public PathGroupsActivity() {
        this.selectedMenuItem = pathsMenuItem;
        this.activityLayout = R.layout.activity_path_groups;
    }

    /**
     * The cast holds because initDataSource is the only place shown that assigns dataSource, and
     * it always stores a PathGroupsDataSource.
     */
    private PathGroupsDataSource getDataSource() {
        return (PathGroupsDataSource)this.dataSource;
    }

    @Override
    protected void initDataSource() {
        // listView must already be bound at this point; onCreate calls this only after
        // super.onCreate.
        this.dataSource = new PathGroupsDataSource(this.listView, this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.loadingPanelView.setMessage("Loading learning paths");
        this.emptyPanelView.setMessage("No learning paths found.");

        // The cast listener is only created when Play Services is present, because CastContext is
        // only used when this listener exists.
        if (BaseService.isGooglePlayServicesAvailable(this)) {
            this.castSessionListener = new CastSessionListener();
        }

        // Building the data source schedules its first fetch; updateMainUi then shows the panels
        // that match the current state.
        this.initDataSource();
        this.updateMainUi();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        // Hide search menu item
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // This screen does not offer search, so the shared menu's search item is hidden.
        searchMenuItem.setVisible(false);

        // Register the cast button
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.castSessionListener != null) {
            // Removed in onPause and added back in onResume, so the listener is registered only
            // while the screen is in the foreground.
            CastContext.getSharedInstance(this).getSessionManager().removeSessionManagerListener(this.castSessionListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.castSessionListener != null) {
            CastContext.getSharedInstance(this).getSessionManager().addSessionManagerListener(this.castSessionListener);
        }

        // The data is reloaded on every resume. On the first resume, the data source's own delayed
        // request also runs about 10 ms later. While the earlier requests are still in flight, the
        // per-request loading guards turn that second call into a no-op.
        if (!this.getDataSource().isLoading()) {
            this.getDataSource().requestData();
        }
    }

    @Override
    public void selected(String selectionAction, String selectedObjectType, Object selectedObject) {
        // A retry replaces the whole data source with a new one. Its constructor starts a fresh
        // pair of requests, so the old source's loaded and failed flags are dropped.
        if(selectionAction.equals("tap") && selectedObjectType.equals("button") && selectedObject.equals("retry")) {
            this.initDataSource();
        }
        else if(selectionAction.equals("view") && selectedObjectType.equals("path")) {
            // The "view"/"path" pair matches the tap map that generateViewModel puts on each path
            // row. The selected object is that row's path hash, which is why the String cast
            // holds.
            Intent intent = new Intent(this, PathActivity.class);
            intent.putExtra("pathHash", (String)selectedObject);
            startActivity(intent);
        }
        else {
            // Any other selection is left to the parent activity to handle.
            super.selected(selectionAction, selectedObjectType, selectedObject);
        }
    }

    @Override
    protected void updateMainUiDebounced() {
        super.updateMainUiDebounced();

        // No grid setup is needed while the content panel is hidden, for example during loading or
        // on the empty panel.
        if(this.contentPanelView.getVisibility() != View.VISIBLE) {
            return;
        }

        // The column count is read from resources, so it can differ by screen size or orientation.
        final int columns = this.getResources().getInteger(R.integer.path_grid_columns);

        GridLayoutManager layoutManager = new GridLayoutManager(this.getApplicationContext(), columns);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Each row map's "type" entry decides its width. For example, with 3 columns a
                // group header takes all 3 spans, while each path cell takes 1, so a group's paths
                // wrap three to a line beneath its header.
                Class rowType = (Class)getDataSource().getRow(position).get("type");

                if(rowType == PathGroupsGroupHeaderView.class) {
                    return columns;
                }
                else {
                    return 1;
                }
            }
        });

        // A new layout manager is made on each call, so a changed column count takes effect on the
        // next UI update.
        this.listView.setLayoutManager(layoutManager);
        this.listView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Tracks the two requests separately, with their own loading, loaded and failed flags. It
     * builds a single section of rows only when canShowData holds.
     */
    class PathGroupsDataSource extends CollectionDataSource {
        /**
         * Request ids used as keys for the parent's loading, loaded and failed flags.
         */
        private static final int REQUEST_PATH_GROUPS = 1;
        private static final int REQUEST_COURSE_SESSIONS = 2;

        /**
         * Both fields stay null until their first successful response. A later failure keeps the
         * last data that loaded. The sessions are keyed by course session hash.
         */
        protected List<PathGroup> pathGroups;
        protected Map<String, CourseSession> courseSessions;

        public PathGroupsDataSource(RecyclerView adapterView, ScreenDataSourceDelegate dataSourceDelegate, SelectionDelegate selectionDelegate) {
            super(adapterView, dataSourceDelegate, selectionDelegate);

            // Start data fetch asynchronously
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    requestData();
                }
            };

            // The delay makes the fetch start after the constructor returns, by which time the
            // activity has stored this object as its data source. The Handler posts to the looper
            // of the thread that constructs it.
            new Handler().postDelayed(runnable, 10);
        }

        /**
         * The two requests are independent and run in parallel; their responses may arrive in
         * either order.
         */
        private void requestData() {
            this.requestPathGroups();
            this.requestCourseSessions();
        }

        private void requestPathGroups() {
            // Already loading. Don't request again.
            if(this.isLoading(REQUEST_PATH_GROUPS)) {
                return;
            }

            // Start loading
            this.setLoading(REQUEST_PATH_GROUPS);
            // Loaded and failed are cleared at the start so the flags describe only this attempt.
            this.clearLoaded(REQUEST_PATH_GROUPS);
            this.clearFailed(REQUEST_PATH_GROUPS);

            // Request started
            this.notifyDelegateRequestStarted("path_groups");

            PathGroup.index(null, Api.HTTPCachePolicy.PriorityFresh)
                .done(new DoneCallback<Api.ApiResponse>() {
                    @Override
                    public void onDone(Api.ApiResponse result) {
                        // The flags are updated before processing, so the rebuild and the delegate
                        // notification see this request as finished.
                        clearLoading(REQUEST_PATH_GROUPS);
                        setLoaded(REQUEST_PATH_GROUPS);
                        processPathGroupsResponse((List<PathGroup>) result.getResult());
                        notifyDelegateDataUpdated("path_groups");
                    }
                })
                .fail(new FailCallback<Throwable>() {
                    @Override
                    public void onFail(Throwable result) {
                        clearLoading(REQUEST_PATH_GROUPS);
                        // A failure only sets the flag; pathGroups keeps any earlier result, so
                        // rows built before stay visible.
                        setFailed(REQUEST_PATH_GROUPS);
                    }
                })
                .always(new AlwaysCallback<Api.ApiResponse, Throwable>() {
                    @Override
                    public void onAlways(Promise.State state, Api.ApiResponse resolved, Throwable rejected) {
                        // Runs after either done or fail, so every started notification is matched
                        // by a resolved one.
                        notifyDelegateRequestResolved("path_groups");
                    }
                })
            ;
        }

        private void requestCourseSessions() {
            // Already loading. Don't request again.
            if(this.isLoading(REQUEST_COURSE_SESSIONS)) {
                return;
            }

            // Start loading
            this.setLoading(REQUEST_COURSE_SESSIONS);
            this.clearLoaded(REQUEST_COURSE_SESSIONS);
            this.clearFailed(REQUEST_COURSE_SESSIONS);

            // Request started
            this.notifyDelegateRequestStarted("course_sessions");

            CourseSession.index(null, Api.HTTPCachePolicy.PriorityFresh)
                    .done(new DoneCallback<Api.ApiResponse>() {
                        @Override
                        public void onDone(Api.ApiResponse result) {
                            // Same flag order as the path groups request; processing may rebuild
                            // the rows if path groups are already loaded.
                            clearLoading(REQUEST_COURSE_SESSIONS);
                            setLoaded(REQUEST_COURSE_SESSIONS);
                            processCourseSessionsResponse((List<CourseSession>) result.getResult());
                            notifyDelegateDataUpdated("course_sessions");
                        }
                    })
                    .fail(new FailCallback<Throwable>() {
                        @Override
                        public void onFail(Throwable result) {
                            clearLoading(REQUEST_COURSE_SESSIONS);
                            setFailed(REQUEST_COURSE_SESSIONS);
                        }
                    })
                    .always(new AlwaysCallback<Api.ApiResponse, Throwable>() {
                        @Override
                        public void onAlways(Promise.State state, Api.ApiResponse resolved, Throwable rejected) {
                            notifyDelegateRequestResolved("course_sessions");
                        }
                    })
            ;
        }

        private void processPathGroupsResponse(List<PathGroup> response) {
            // If the course sessions have not arrived yet, the rebuild returns early; the sessions
            // response triggers it later.
            this.pathGroups = response;

            this.generateViewModel();
        }

        private void processCourseSessionsResponse(List<CourseSession> response) {
            // A fresh map is built on each response. An empty list still yields a non-null map,
            // which is enough for canShowData. When two sessions share a hash, the later one wins.
            this.courseSessions = new HashMap<>();

            for (CourseSession courseSession : response) {
                this.courseSessions.put(courseSession.getHash(), courseSession);
            }

            this.generateViewModel();
        }

        @Override
        public Boolean canShowData() {
            // An empty path group list counts as nothing to show, so the empty panel applies. An
            // empty sessions map does not block display.
            return this.pathGroups != null && this.pathGroups.size() > 0 && this.courseSessions != null;
        }

        @Override
        public void generateViewModel() {
            // The context check avoids building views for a data source whose screen is no longer
            // available.
            if(!this.canShowData() || this.getContext() == null) {
                return;
            }

            this.sections = new ArrayList<>();

            ArrayList<Map> rows = new ArrayList<>();

            // Each group header row is followed by its path rows. For example, two groups with 3
            // and 2 paths give 7 rows: H, P, P, P, H, P, P.
            for (final PathGroup pathGroup : this.pathGroups) {
                rows.add(new HashMap<String, Object>() {
                    {
                        put("type", PathGroupsGroupHeaderView.class);
                        put("pathGroup", pathGroup);
                    }
                });

                for (final Path path : pathGroup.getPaths()) {
                    rows.add(new HashMap<String, Object>() {
                        {
                            put("type", PathGroupsPathCellView.class);
                            put("path", path);
                            // Every path row refers to the same sessions map instead of a copy.
                            put("sessions", courseSessions);
                            // The tap map becomes the action, type and value that reach selected()
                            // when the cell is tapped.
                            put("tap", new HashMap<String, Object>() {
                                {
                                    put("action", "view");
                                    put("type", "path");
                                    put("value", path.getHash());
                                }
                            });
                        }
                    });
                }
            }

            this.sections.add(new HashMap<String, Object>() {
                {
                    put("rows", rows);
                }
            });

            // The parent step runs only after sections is filled, and the adapter is notified
            // afterwards. The scroll sends each rebuild, including one caused by a resume reload,
            // back to the first row.
            super.generateViewModel();

            this.adapter.notifyDataSetChanged();
            this.listView.scrollToPosition(0);
        }
    }
}
