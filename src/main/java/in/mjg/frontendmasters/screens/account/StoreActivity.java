/*
 * Shows a store screen as a one-section list for the current user: an intro row, an optional
 * subscription row, purchase and "or" rows, and a restore row. The nested StoreDataSource
 * refreshes the user through User.refreshCurrent and then rebuilds its rows from User.getCurrent.
 * It also runs Product.restore, holding isRestoring true until the restore settles so the restore
 * row's button is disabled. Cell taps reach StoreDataSource.selected first, which handles restore
 * itself and passes every other event back through notifySelectionDelegate to this activity's
 * selected. There, retry, restore failure and purchase are handled, and the rest go to
 * ContentActivity.
 */
package in.mjg.frontendmasters.screens.account;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.material.snackbar.Snackbar;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.activities.ContentActivity;
import in.mjg.frontendmasters.common.adapters.CollectionDataSource;
import in.mjg.frontendmasters.common.interfaces.ScreenDataSourceDelegate;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.models.Product;
import in.mjg.frontendmasters.models.User;
import in.mjg.frontendmasters.screens.account.views.StoreBlurbCellView;
import in.mjg.frontendmasters.screens.account.views.StoreOrCellView;
import in.mjg.frontendmasters.screens.account.views.StorePurchaseCellView;
import in.mjg.frontendmasters.screens.account.views.StoreRestoreCellView;
import in.mjg.frontendmasters.screens.account.views.StoreSubscriptionCellView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdeferred2.AlwaysCallback;
import org.jdeferred2.DoneCallback;
import org.jdeferred2.FailCallback;
import org.jdeferred2.Promise;

public class StoreActivity extends ContentActivity
{
  private static final String TAG = "StoreActivity";

  @BindView(R.id.listView)
  protected RecyclerView listView;

  // Private Properties

  private LinearLayoutManager layoutManager;

  // Constructor

  public StoreActivity()
  {
    super();
    // The layout is chosen in the constructor, so it is already set when super.onCreate runs.
    this.activityLayout = R.layout.activity_store;
  }

  // Override Methods

  protected void onCreate(Bundle savedInstanceState)
  {
    // super.onCreate runs before any view field below, such as toolbarView or listView, is used.
    super.onCreate(savedInstanceState);

    // Setup toolbar

    setSupportActionBar(this.toolbarView);

    // Setup panel view

    this.emptyPanelView.setMessage("");

    // Setup data source

    layoutManager = new LinearLayoutManager(getApplicationContext());
    // The list gets its layout manager and animator before initDataSource hands listView to the
    // data source.
    listView.setLayoutManager(layoutManager);
    listView.setItemAnimator(new DefaultItemAnimator());
    // The StoreDataSource constructor schedules its own first request, so data loading starts from
    // here as well as from onResume.
    initDataSource();

    // Update the UI

    updateMainUi();
  }

  /**
   * The new StoreDataSource gets this activity as both its data-source delegate and its selection
   * delegate. Any previous data source is replaced, which is how a retry tap starts over.
   */
  protected void initDataSource()
  {
    dataSource = new StoreDataSource(listView, this, this);
  }

  /**
   * Requests the user each time the screen comes back. If the request from the constructor is
   * still loading, the isLoading guard in requestUser drops the second call.
   */
  @Override
  public void onResume()
  {
    super.onResume();

    // Start requesting data

    getDataSource().requestData();
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  /**
   * verb, object and context all have equals called on them, so none may be null. Only the three
   * exact triples below are handled here.
   */
  @Override
  public void selected(String verb, String object, Object context)
  {
    // Handle "retry" tap

    if (verb.equals("tap") && object.equals("button") && context.equals("retry")) {
      // Retry builds a fresh StoreDataSource rather than re-requesting on the old one. The new one
      // clears no state from the old one and starts its own delayed request.
      initDataSource();
    // Inform the user when restore fails
    } else if (verb.equals("restore") && object.equals("operation") && context.equals("failed")) {
      // This arrives from StoreDataSource.restore when Product.restore fails. A "completed"
      // outcome is not matched here and falls through to super.
      String message = "Failed to refresh subscription";
      this.showError(message);
    // Handle purchase
    } else if (verb.equals("perform") && object.equals("action") && context.equals("purchase")) {
      // Purchase does not happen in the app: it opens the join page with ACTION_VIEW, in whichever
      // app handles that URI.
      Uri uri = Uri.parse("https://www.frontendmasters.com/join");
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      startActivity(intent);
    // Pass-through
    } else {
      // Everything unmatched, including "restore operation completed", goes to ContentActivity.
      super.selected(verb, object, context);
    }
  }

  // Protected Methods

  protected void updateMainUiDebounced()
  {
    // Call inherited

    super.updateMainUiDebounced();

    if (this.contentPanelView.getVisibility() == View.VISIBLE) {
    }
  }

  /**
   * Shows a short Snackbar on the content root with its text recoloured red. snackbar is final so
   * that the Dismiss action's listener can reference it to close it early.
   */
  public void showError(String message) {
    final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT);
    ((TextView)snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.RED);
    snackbar.setAction("Dismiss", new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        snackbar.dismiss();
      }
    }).show();
  }

  // Private Methods

  private StoreDataSource getDataSource()
  {
    // The cast holds because initDataSource here only ever assigns a StoreDataSource.
    return (StoreDataSource)dataSource;
  }

  // -------------------------------------------------------------------------------------------------------------------
  // Custom Data Source:
  // -------------------------------------------------------------------------------------------------------------------

  class StoreDataSource extends CollectionDataSource
  {
    // Defaults

    private static final int DATA_SOURCE_REQUEST_USER = 1;

    // Properties

    private User user;
    /**
     * True from the start of a restore until its always callback. generateViewModel copies it into
     * the restore row, and restore() returns early while it is true.
     */
    private Boolean isRestoring = false;

    // Constructor

    public StoreDataSource(RecyclerView listView, ScreenDataSourceDelegate dataSourceDelegate, SelectionDelegate selectionDelegate)
    {
      super(listView, dataSourceDelegate, selectionDelegate);

      // Request data

      final Runnable runnable = new Runnable() {
        @Override
        public void run() {
          requestData();
        }
      };
      Handler handler = new Handler();
      // The 10 ms delay posts the first request to the current thread's looper, so it runs after
      // this constructor returns and after initDataSource has stored the new object in dataSource.
      handler.postDelayed(runnable, 10);
    }

    // Context Methods

    private void requestData()
    {
      this.requestUser();
    }

    private void requestUser()
    {
      // A second call while the user request is in flight (for example onResume right after
      // construction) returns here. It does not start a duplicate refresh.
      if (this.isLoading(DATA_SOURCE_REQUEST_USER)) {
        return;
      }
      this.setLoading(DATA_SOURCE_REQUEST_USER);

      // Stale loaded and failed flags are cleared, so a repeat request reports only its own
      // outcome.
      this.clearLoaded(DATA_SOURCE_REQUEST_USER);
      this.clearFailed(DATA_SOURCE_REQUEST_USER);

      this.notifyDelegateRequestStarted("user");

      User.refreshCurrent(this.getContext())
        .done(new DoneCallback() {
          public void onDone(Object result) {
            // The loading flag is cleared and loaded is set before the rows are rebuilt.
            // processUserResponse runs before notifyDelegateDataUpdated, so the delegate is told
            // only after the new rows exist.
            clearLoading(DATA_SOURCE_REQUEST_USER);
            setLoaded(DATA_SOURCE_REQUEST_USER);
            processUserResponse();
            notifyDelegateDataUpdated("user");
          }
        })
        .fail(new FailCallback() {
          public void onFail(Object error) {
            // On failure the rows are not rebuilt. The user field keeps whatever it held before,
            // which is null on a first load, so canShowData stays false.
            clearLoading(DATA_SOURCE_REQUEST_USER);
            setFailed(DATA_SOURCE_REQUEST_USER);
          }
        })
        .always(new AlwaysCallback() {
          public void onAlways(Promise.State state, Object resolved, Object rejected) {
            // Runs after either done or fail, so every requestStarted is matched by one
            // requestResolved.
            notifyDelegateRequestResolved("user");
          }
        });
    }

    private void restore()
    {
      // Repeated restore taps while one is pending are ignored. The button is also disabled for as
      // long as the flag is true.
      if (this.isRestoring) {
        return;
      }
      this.isRestoring = true;
      // The flag is set before synchronizeViewModel runs, so the restore row built during this
      // call sees isRestoring true.
      this.synchronizeViewModel();

      Product.restore(this.getContext())
          .done(new DoneCallback() {
            public void onDone(Object result) {
              notifySelectionDelegate("restore", "operation", "completed");
            }
          })
          .fail(new FailCallback() {
            public void onFail(Object error) {
              // The failure is sent to the selection delegate, which is the activity, and the
              // activity shows the error Snackbar.
              notifySelectionDelegate("restore", "operation", "failed");
            }
          })
          .always(new AlwaysCallback() {
            public void onAlways(Promise.State state, Object resolved, Object rejected) {
              // The flag is cleared first, then the rows are rebuilt from the cached current user.
              // The restore row gets re-enabled, and the subscription and purchase rows follow any
              // status the restore changed.
              isRestoring = false;
              processUserResponse();
            }
          });
    }

    // Protected Methods

    public Boolean canShowData()
    {
      // Rows can be built only once a user has been read, after a successful refresh or a finished
      // restore.
      if (user != null) {
        return true;
      } else {
        return false;
      }
    }

    public void generateViewModel()
    {
      // With no user or no context the method returns before touching sections. The adapter keeps
      // its previous rows.
      if (!this.canShowData() || this.getContext() == null) {
        return;
      }

      // Generate view model

      sections = new ArrayList<>();
      // rows is added to the section first and filled afterwards. The section holds the same list
      // object, so later additions still show up in it.
      final List rows = new ArrayList<HashMap<String, Object>>();
      // Add section
      sections.add(new HashMap<String,Object>() {{
        put("rows", rows);
      }});

      // Add blurb
      rows.add(new HashMap<String,Object>() {{
        put("type", StoreBlurbCellView.class);
      }});

      // Add subscription cell
      if (user.getSubscription() != null && user.getStatus().intValue() >= 1 && user.getStatus().intValue() <= 3) {
        rows.add(new HashMap<String,Object>() {{
          put("type", StoreSubscriptionCellView.class);
          put("user", user);
          put("subscription", user.getSubscription());
        }});
      }

      // Add section
      if (user.getStatus().intValue() != 1 && user.getStatus().intValue() != 3) {
        // Add purchase cell
        rows.add(new HashMap<String,Object>() {{
          put("type", StorePurchaseCellView.class);
        }});

        // Add "or" cell
        rows.add(new HashMap<String,Object>() {{
          put("type", StoreOrCellView.class);
        }});
      }

      // Add restore cell
      rows.add(new HashMap<String,Object>() {{
        put("type", StoreRestoreCellView.class);
        // The flag's value at build time is stored in the row. Each rebuild refreshes it.
        put("isRestoring", isRestoring);
      }});

      // The parent step runs after sections is complete. notifyDataSetChanged then redraws every
      // row, because no finer change is tracked.
      super.generateViewModel();

      // Update adapter

      adapter.notifyDataSetChanged();
    }

    /**
     * Reads the locally cached current user, which refreshCurrent or restore has just updated, and
     * rebuilds the rows from it.
     */
    protected void processUserResponse()
    {
      // Assign properties

      user = User.getCurrent(this.getContext());

      // Generate view model & refresh UI

      this.generateViewModel();
    }

    // Selection Delegate Methods

    public void selected(String verbName, String objectName, Object contextData)
    {
      // Handle "restore" event
       if (verbName.equals("perform") && objectName.equals("action") && contextData.equals("restore")) {
        // Restore is run by the data source itself, because it owns the isRestoring flag that the
        // restore row reflects.
        this.restore();
      // Pass through
      } else {
        // Every other cell event goes on to the selection delegate given in the constructor, which
        // is the activity.
        this.notifySelectionDelegate(verbName, objectName, contextData);
      }
    }
  }
}
