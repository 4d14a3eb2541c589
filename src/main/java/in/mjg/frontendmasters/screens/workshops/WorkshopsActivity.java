/*
 * Shows a searchable grid of workshops, each paired with its session record, and opens a detail
 * screen for a tapped workshop. The activity wires the search view to the nested data source, so
 * query text goes to setQuery. Once both the workshop list and the session map have arrived,
 * setQuery runs the subclass's filter and rebuilds the row model. The data source starts two
 * independent fetches shortly after it is constructed. Each response stores its data and
 * re-applies an empty query, so rows appear only after both have loaded. Taps come back through
 * selected, which sends a retry to a fresh data source and a workshop tap to the detail screen.
 */
package in.mjg.frontendmasters.screens.workshops;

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
import in.mjg.frontendmasters.models.Workshop;
import in.mjg.frontendmasters.models.WorkshopSession;
import in.mjg.frontendmasters.screens.workshops.views.WorkshopsWorkshopCellView;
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

/**
 * Left abstract; getDataSource casts the inherited dataSource to WorkshopsDataSource, so whatever
 * initDataSource installs must extend it or every call through getDataSource throws
 * ClassCastException.
 */
public abstract class WorkshopsActivity extends ContentActivity
    implements ScreenDataSourceDelegate
{
  private static final String TAG = WorkshopActivity.class.getName();

  @BindView(R.id.listView)
  protected RecyclerView listView;

  @BindView(R.id.searchView)
  protected MaterialSearchView searchView;

  /**
   * Created only when Google Play services are available and null otherwise, which is why onPause
   * and onResume check it before touching CastContext.
   */
  private CastSessionListener castSessionListener;

  public WorkshopsActivity() {
    activityLayout = R.layout.activity_workshops;
  }

  private WorkshopsDataSource getDataSource() { return (WorkshopsDataSource) dataSource; }

  private void show(Workshop workshop) {
    Intent intent = new Intent(this, WorkshopActivity.class);
    // Only the hash travels in the intent, so the detail screen must read it back under the same
    // "workshopHash" key.
    intent.putExtra("workshopHash", workshop.getHash());
    startActivity(intent);
  }

  // ------------------------------------------------------------------------
  // Lifecycle
  // ------------------------------------------------------------------------

  @Override
  public void onBackPressed() {
    // Back closes an open search first and leaves the screen only on a second press.
    if (searchView.isSearchOpen()) {
      searchView.closeSearch();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    searchView.setOnQueryTextListener(
        new MaterialSearchView.OnQueryTextListener() {
          // Set by a submit and cleared by the next text-change event, which is then ignored, so a
          // submitted query is not applied a second time by a change event that follows it.
          boolean didSubmit;

          @Override
          public boolean onQueryTextChange(String search) {
            if (didSubmit) {
              didSubmit = false;
              return false;
            }
            getDataSource().setQuery(search);
            return false;
          }

          @Override
          public boolean onQueryTextSubmit(String search) {
            didSubmit = true;
            getDataSource().setQuery(search);
            return false;
          }
        }
    );
    searchView.setOnSearchViewListener(
        new MaterialSearchView.SearchViewListener() {
          @Override public void onSearchViewShown() {
            // Prefills the search box with the data source's current query; the false argument
            // sets the text without submitting it.
            searchView.setQuery(getDataSource().getQuery(), false);
          }

          @Override public void onSearchViewClosed() {
          }
        }
    );

    loadingPanelView.setMessage("Loading workshop list");
    emptyPanelView.setMessage("No workshops found");

    // CastContext needs Play services, so without them no listener exists and the cast session
    // hooks below are skipped.
    if (BaseService.isGooglePlayServicesAvailable(this)) {
      castSessionListener = new CastSessionListener();
    }

    // The data source must exist before updateMainUi, which reads its query.
    initDataSource();
    updateMainUi();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main_menu, menu);
    MenuItem item = menu.findItem(R.id.action_search);
    searchView.setMenuItem(item);
    CastButtonFactory.setUpMediaRouteButton(
        getApplicationContext(), menu, R.id.media_route_menu_item);
    return true;
  }

  @Override
  public void onPause() {
    super.onPause();
    if (castSessionListener != null) {
      CastContext.getSharedInstance(this).getSessionManager()
          .removeSessionManagerListener(castSessionListener);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (castSessionListener != null) {
      CastContext.getSharedInstance(this).getSessionManager()
          .addSessionManagerListener(castSessionListener);
    }
    // Refetches when nothing can be shown yet or no query is active; with a non-empty query the
    // current results are kept, for example after returning from a detail screen. On the first
    // resume this can overlap the constructor's delayed request, but the isLoading guards stop a
    // second fetch of the same kind while one is in flight.
    if (!getDataSource().canShowData() || StringUtils.isEmpty(getDataSource().getQuery())) {
      getDataSource().requestData();
    }
  }

  @Override
  public void selected(String action, String source, final Object object) {
    // A retry replaces the whole data source, which schedules fresh fetches of both workshops and
    // sessions.
    if (action.equals("tap") && source.equals("button") && object.equals("retry")) {
      initDataSource();
      return;
    } else if (action == "viewWorkshop") {
      show((Workshop) object);
      return;
    }
    super.selected(action, source, object);
  }

  // ------------------------------------------------------------------------
  // Views
  // ------------------------------------------------------------------------

  @Override
  protected void updateMainUiDebounced() {
    super.updateMainUiDebounced();
    // While the loading or empty panel is shown, the grid and search setup is skipped and waits
    // for a later call.
    if (contentPanelView.getVisibility() != View.VISIBLE) {
      return;
    }
    // The column count is a resource, so it can differ by configuration, such as screen width or
    // orientation.
    int gridColumns = getResources().getInteger(R.integer.course_grid_columns);
    GridLayoutManager gridLayoutManager = new GridLayoutManager(
        getApplicationContext(), gridColumns);
    listView.setLayoutManager(gridLayoutManager);
    listView.setItemAnimator(new DefaultItemAnimator());
    searchView.setVoiceSearch(false);
    searchView.setEllipsize(true);
    searchView.setQuery(getDataSource().getQuery(), false);
  }

  // ------------------- //
  // Classes             //
  // ------------------- //

  public abstract class WorkshopsDataSource extends CollectionDataSource {
    /**
     * Keys into the inherited loading, loaded and failed flags, so the two fetches are tracked
     * separately.
     */
    protected final static int REQUEST_WORKSHOPS = 1;
    protected final static int REQUEST_SESSIONS = 2;

    protected List<Workshop> allWorkshops;
    /**
     * Written by the subclass's filter and read by generateViewModel right after it.
     */
    protected List<Workshop> filteredWorkshops;

    /**
     * Keyed by each session's hash and looked up by the workshop's hash; if two sessions share a
     * hash, the later one wins.
     */
    protected Map<String, WorkshopSession> workshopSessions;
    protected String query;

    public WorkshopsDataSource(RecyclerView listView, ScreenDataSourceDelegate screenDelegate,
        SelectionDelegate selectionDelegate) {
      super(listView, screenDelegate, selectionDelegate);

      Runnable requestDataTask = new Runnable() {
        @Override public void run() {
          requestData();
        }
      };
      // Posted 10 ms later on this thread's looper, so construction, and whatever the caller does
      // right after it, finishes before the first fetch starts.
      new Handler().postDelayed(requestDataTask, 10);
    }

    /**
     * Must set filteredWorkshops from allWorkshops and the current query, since generateViewModel
     * iterates it with no null check.
     */
    protected abstract void filter();
    public String getQuery() { return query; }

    // ------------------------------------------------------------------------
    // Fetching & Sorting
    // ------------------------------------------------------------------------

    protected void processWorkshopsResponse(List<Workshop> workshops) {
      allWorkshops = workshops;
      // Resets the search and rebuilds rows, but setQuery does nothing until sessions have also
      // arrived, so whichever response lands second makes the list appear.
      setQuery("");
    }

    protected void requestWorkshops() {
      // Flags are reset before the call, so a loaded or failed state from an earlier attempt
      // doesn't linger while this one is pending.
      if (isLoading(REQUEST_WORKSHOPS)) { return; }
      setLoading(REQUEST_WORKSHOPS);
      clearLoaded(REQUEST_WORKSHOPS);
      clearFailed(REQUEST_WORKSHOPS);
      notifyDelegateRequestStarted("workshops");

      Map<String, Object> params = new HashMap<String, Object>() {{
        // Asks for up to 9999 workshops so the whole catalogue arrives in one response.
        put("limit", "9999");
      }};
      Workshop.<Workshop>index(params, Api.HTTPCachePolicy.PriorityFresh)
          .done(new DoneCallback<Api.ApiResponse>() {
            @Override public void onDone(Api.ApiResponse response) {
              clearLoading(REQUEST_WORKSHOPS);
              setLoaded(REQUEST_WORKSHOPS);
              // Unchecked cast: the result is assumed to be a list of Workshop objects.
              processWorkshopsResponse((List) response.getResult());
              notifyDelegateDataUpdated("workshops");
            }
          })
          .fail(new FailCallback() {
            @Override public void onFail(Object response) {
              clearLoading(REQUEST_WORKSHOPS);
              // On failure the previously loaded workshops, if any, stay in allWorkshops.
              setFailed(REQUEST_WORKSHOPS);
            }
          }).always(new AlwaysCallback<Api.ApiResponse, Object>() {
            @Override
            public void onAlways(Promise.State state, Api.ApiResponse resolve, Object reject) {
              // Runs after either done or fail, so the delegate gets exactly one resolved notice
              // per request.
              notifyDelegateRequestResolved("workshops");
            }
          });
    }

    private void processSessionsResponse(List<WorkshopSession> sessions) {
      workshopSessions = new HashMap<>();
      for (WorkshopSession session : sessions) {
        workshopSessions.put(session.getHash(), session);
      }
      setQuery("");
    }

    private void requestSessions() {
      if (isLoading(REQUEST_SESSIONS)) { return; }
      setLoading(REQUEST_SESSIONS);
      clearLoaded(REQUEST_SESSIONS);
      clearFailed(REQUEST_SESSIONS);
      notifyDelegateRequestStarted("sessions");

      // No parameters are sent for sessions, unlike the workshop request.
      WorkshopSession.<WorkshopSession>index(null, Api.HTTPCachePolicy.PriorityFresh)
          .done(new DoneCallback<Api.ApiResponse>() {
            @Override public void onDone(Api.ApiResponse response) {
              clearLoading(REQUEST_SESSIONS);
              setLoaded(REQUEST_SESSIONS);
              processSessionsResponse((List) response.getResult());
              notifyDelegateDataUpdated("sessions");
            }
          })
          .fail(new FailCallback() {
            @Override public void onFail(Object response) {
              clearLoading(REQUEST_SESSIONS);
              setFailed(REQUEST_SESSIONS);
            }
          }).always(new AlwaysCallback<Api.ApiResponse, Object>() {
            @Override
            public void onAlways(Promise.State state, Api.ApiResponse resolve, Object reject) {
              notifyDelegateRequestResolved("sessions");
            }
          });
    }

    private void requestData() {
      requestWorkshops();
      requestSessions();
    }

    protected List<Workshop> search(final String query, List<Workshop> items) {
      // An empty needle is contained in every non-empty string, so with a blank query each
      // workshop with a title, instructor names or description scores above zero and is kept.
      String needle = query.toLowerCase().trim();

      final Map<String, Integer> scores = new HashMap<>();
      for (Workshop workshop : items) {
        // Title match sets 100, instructor names add 10, description adds 1; for example title
        // plus description gives 101, which ranks above instructors plus description at 11.
        int score = 0;
        if (StringUtils.isNotEmpty(workshop.getTitle()) &&
            workshop.getTitle().toLowerCase().contains(needle)) {
          score = 100;
        }
        if (StringUtils.isNotEmpty(workshop.instructorNames()) &&
            workshop.instructorNames().toLowerCase().contains(needle)) {
          score += 10;
        }
        if (StringUtils.isNotEmpty(workshop.getDescription()) &&
            workshop.getDescription().toLowerCase().contains(needle)) {
          score += 1;
        }
        scores.put(workshop.getHash(), score);
      }

      Predicate<Workshop> predicate = new Predicate<Workshop>() {
        @Override public boolean apply(Workshop workshop) {
          String hash = workshop.getHash();
          // Unboxing is safe for the items passed in, since the loop above stored a score for
          // every hash.
          return scores.get(hash) > 0;
        }
      };

      Comparator<Workshop> comparator = new Comparator<Workshop>() {
        @Override public int compare(Workshop workshop1, Workshop workshop2) {
          String hash1 = workshop1.getHash();
          String hash2 = workshop2.getHash();
          Integer score1 = scores.get(hash1);
          Integer score2 = scores.get(hash2);
          String title1 = workshop1.getTitle();
          String title2 = workshop2.getTitle();
          Long startDate1 = workshop1.getStartDate();
          Long startDate2 = workshop2.getStartDate();

          // Orders by score descending, then start date newest first, then title ignoring case.
          if (score1 != score2) {
            return score2.compareTo(score1); // higher is first
          } else if (!Objects.equals(startDate1, startDate2)) {
            return startDate2.compareTo(startDate1); // most recent is first
          }
          return title1.compareToIgnoreCase(title2); // otherwise alphabetical
        }
      };

      // Builds a new sorted list; the input list is left as it was.
      return FluentIterable
          .from(items)
          .filter(predicate)
          .toSortedList(comparator);
    }

    public void setQuery(String query) {
      // A query set before both data sets have loaded is dropped, not stored.
      if (!canShowData()) { return; }
      this.query = query;

      filter();
      generateViewModel();
    }

    // ------------------------------------------------------------------------
    // User Interface
    // ------------------------------------------------------------------------

    @Override
    public Boolean canShowData() {
      // The session map may be empty but must exist; the workshop list must have at least one
      // entry.
      return allWorkshops != null && allWorkshops.size() > 0 && workshopSessions != null;
    }


    @Override
    public void generateViewModel() {
      if (!canShowData()) { return; }
      // Rebuilt from scratch on every call as a single section holding all rows.
      sections = new ArrayList<>();

      final List<Map<String, Object>> rows = new ArrayList<>();
      sections.add(new HashMap<String, Object>() {{
        put("rows", rows);
      }});

      for (int i = 0; i < filteredWorkshops.size(); i++) {
        final Workshop workshop = filteredWorkshops.get(i);
        // Null when no session shares the workshop's hash; the row then carries a null session.
        final WorkshopSession session = workshopSessions.get(workshop.getHash());
        rows.add(new HashMap<String, Object>() {{
          put("type", WorkshopsWorkshopCellView.class);
          put("workshop", workshop);
          put("session", session);
          put("tap", new HashMap<String, Object>() {{
            put("action", "viewWorkshop");
            put("value", workshop);
          }});
        }});
      }

      // Called only after the rows are filled in; the adapter is then refreshed and scrolled so
      // new results start at the top.
      super.generateViewModel();

      adapter.notifyDataSetChanged();
      listView.scrollToPosition(0);
    }
  }
}
