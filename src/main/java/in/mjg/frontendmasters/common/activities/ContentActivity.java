/*
 * Base screen for the app's content activities. It inflates the layout a subclass names and binds
 * its views. When the subclass has chosen a menu item, it builds the navigation drawer; otherwise
 * the toolbar shows an up arrow. Data source callbacks are debounced into one pass that shows
 * exactly one of the loading, empty, error or content panels. Between onResume and onPause it
 * observes Messenger for account and API messages, which can open the upgrade wall, log out, or
 * rebuild the menu and redirect. Lifecycle events are forwarded to an optional workshop mini
 * player.
 */
package in.mjg.frontendmasters.common.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beldafen.services.Messenger;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import in.mjg.frontendmasters.Application;
import in.mjg.frontendmasters.BuildConfig;
import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.adapters.ScreenDataSource;
import in.mjg.frontendmasters.common.interfaces.ScreenDataSourceDelegate;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ScreenEmptyView;
import in.mjg.frontendmasters.common.views.ScreenErrorView;
import in.mjg.frontendmasters.common.views.ScreenLoadingView;
import in.mjg.frontendmasters.models.Subscription;
import in.mjg.frontendmasters.models.User;
import in.mjg.frontendmasters.models.Workshop;
import in.mjg.frontendmasters.screens.account.LoginActivity;
import in.mjg.frontendmasters.screens.account.SettingsActivity;
import in.mjg.frontendmasters.screens.account.StoreActivity;
import in.mjg.frontendmasters.screens.account.UpgradeWallActivity;
import in.mjg.frontendmasters.screens.courses.AllCoursesActivity;
import in.mjg.frontendmasters.screens.courses.BookmarkedCoursesActivity;
import in.mjg.frontendmasters.screens.courses.OfflineCoursesActivity;
import in.mjg.frontendmasters.screens.courses.PopularCoursesActivity;
import in.mjg.frontendmasters.screens.courses.TrialCoursesActivity;
import in.mjg.frontendmasters.screens.courses.WatchedCoursesActivity;
import in.mjg.frontendmasters.screens.home.HomeActivity;
import in.mjg.frontendmasters.screens.paths.BootcampActivity;
import in.mjg.frontendmasters.screens.paths.PathGroupsActivity;
import in.mjg.frontendmasters.screens.workshops.RecentWorkshopsActivity;
import in.mjg.frontendmasters.screens.workshops.UpcomingWorkshopsActivity;
import in.mjg.frontendmasters.screens.workshops.WorkshopActivity;
import in.mjg.frontendmasters.screens.workshops.views.WorkshopMiniPlayerView;

import io.intercom.android.sdk.Intercom;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the drawer's click listener, the data source's delegate, the selection delegate of its
 * own empty, error and mini player views, and a Messenger observer. Subclasses must set
 * activityLayout, and optionally selectedMenuItem, before this onCreate runs, and must implement
 * initDataSource.
 */
public abstract class  ContentActivity extends AppCompatActivity implements Drawer.OnDrawerItemClickListener, ScreenDataSourceDelegate, SelectionDelegate, Messenger.Observer {

    /**
     * Request code for child screens whose RESULT_OK intent carries "message" and "data" extras;
     * onActivityResult re-broadcasts them through Messenger.
     */
    public static final int MESSAGE_DELEGATE_REQUEST_CODE = 0;
    private static final String TAG = "ContentActivity";

    /**
     * Static, so shared by every ContentActivity in the process: once any screen opens the upgrade
     * wall, none opens it again until handleMessage sees the current user become null.
     */
    protected static Boolean didShowUpgradeWall = false;

    /**
     * Layout resource passed to setContentView; it stays 0 unless a subclass assigns it.
     */
    protected int activityLayout = 0;
    /**
     * Rebuilt by updateMenuUi. checkAccessPermissions tests it for trialMenuItem, so on screens
     * without a drawer it stays empty and never triggers a redirect.
     */
    protected List<IDrawerItem> drawerItems = new ArrayList<>();
    /**
     * Holds the single pending panel refresh; updateMainUi clears it before posting again.
     */
    protected Handler debouncer = new Handler();

    /**
     * Nullable because some layouts have no toolbar; the action bar calls below check for that
     * before using it.
     */
    @BindView(R.id.toolbarView) @Nullable protected Toolbar toolbarView;

    /**
     * The four state panels; updateMainUiDebounced keeps at most one of them visible at a time.
     */
    @BindView(R.id.loadingPanelView) protected ScreenLoadingView loadingPanelView;
    @BindView(R.id.emptyPanelView) protected ScreenEmptyView emptyPanelView;
    @BindView(R.id.errorPanelView) protected ScreenErrorView errorPanelView;
    @BindView(R.id.contentPanelView) protected View contentPanelView;

    /**
     * Optional; every lifecycle forward and the visibility changes below apply only when the
     * layout includes it.
     */
    @BindView(R.id.miniPlayerView) @Nullable protected WorkshopMiniPlayerView miniPlayerView;

    /**
     * Each item is a fixed instance that onItemClick compares by identity, so a subclass must set
     * selectedMenuItem to one of these fields, not to a new item.
     */
    protected PrimaryDrawerItem homeMenuItem = new PrimaryDrawerItem().withName("Home").withIcon(GoogleMaterial.Icon.gmd_home);
    protected PrimaryDrawerItem pathsMenuItem = new PrimaryDrawerItem().withName("Learning Paths").withIcon(R.drawable.learning_paths_black).withIconTintingEnabled(true);
    protected PrimaryDrawerItem bootcampMenuItem = new PrimaryDrawerItem().withName("Bootcamp").withIcon(R.drawable.bootcamp_black).withIconTintingEnabled(true);
    protected PrimaryDrawerItem allCoursesMenuItem = new PrimaryDrawerItem().withName("All Courses").withIcon(GoogleMaterial.Icon.gmd_account_balance);
    protected PrimaryDrawerItem bookmarkedMenuItem = new PrimaryDrawerItem().withName("Bookmarked").withIcon(GoogleMaterial.Icon.gmd_bookmark);
    protected PrimaryDrawerItem trialMenuItem = new PrimaryDrawerItem().withName("Trial").withIcon(GoogleMaterial.Icon.gmd_timer);
    protected PrimaryDrawerItem watchedMenuItem = new PrimaryDrawerItem().withName("Watched").withIcon(GoogleMaterial.Icon.gmd_live_tv);
    protected PrimaryDrawerItem offlineMenuItem = new PrimaryDrawerItem().withName("Offline").withIcon(GoogleMaterial.Icon.gmd_cloud_download);
    protected PrimaryDrawerItem popularMenuItem = new PrimaryDrawerItem().withName("Popular").withIcon(GoogleMaterial.Icon.gmd_stars);

    protected PrimaryDrawerItem upcomingWorkshopsMenuItem = new PrimaryDrawerItem().withName("Upcoming").withIcon(R.drawable.satellite_broadcast_black).withIconTintingEnabled(true);
    protected PrimaryDrawerItem recentWorkshopsMenuItem = new PrimaryDrawerItem().withName("Recent").withIcon(GoogleMaterial.Icon.gmd_theaters);

    /**
     * Not selectable, so tapping them runs their action while the drawer's highlight stays on the
     * screen's own primary item.
     */
    private SecondaryDrawerItem settingsMenuItem = new SecondaryDrawerItem().withName("Settings").withSelectable(false);
    private SecondaryDrawerItem subscribeMenuItem = new SecondaryDrawerItem().withName("Subscribe").withSelectable(false);
    private SecondaryDrawerItem helpMenuItem = new SecondaryDrawerItem().withName("Help").withSelectable(false);
    private SecondaryDrawerItem logoutMenuItem = new SecondaryDrawerItem().withName("Log out").withSelectable(false);

    protected Drawer drawer;
    /**
     * Null means the screen has no drawer. onCreate, onResume and updateMenuUi all use this same
     * test, so drawer is built whenever they touch it.
     */
    protected PrimaryDrawerItem selectedMenuItem;
    /**
     * Held weakly so this activity does not keep the delegate alive; notifySelectionDelegate logs
     * instead when it is unset or collected.
     */
    protected WeakReference<SelectionDelegate> selectionDelegateRef;

    /**
     * Assigned by subclasses. While it is null, updateMainUiDebounced hides every panel.
     */
    protected ScreenDataSource dataSource;

    // region Accessors (Computed Properties)

    public SelectionDelegate getSelectionDelegate() {
        // Returns null once the delegate has been garbage collected.
        return this.selectionDelegateRef.get();
    }

    // endregion

    // region Mutators

    public void setSelectionDelegate(SelectionDelegate delegate) {
        // Replaces any previous delegate with a new weak reference.
        this.selectionDelegateRef = new WeakReference<>(delegate);
    }

    // endregion

    // region Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before ButterKnife.bind, which looks the bound views up in the layout inflated
        // here.
        setContentView(this.activityLayout);
        ButterKnife.bind(this);

        // The panels report taps back through selected(...) on this activity.
        this.emptyPanelView.setSelectionDelegate(this);
        this.errorPanelView.setSelectionDelegate(this);

        if (this.miniPlayerView != null) {
            this.miniPlayerView.setSelectionDelegate(this);
        }

        // Default error text; subclasses may overwrite it after this call.
        this.errorPanelView.setMessage(getString(R.string.error_generic_network));

        setSupportActionBar(toolbarView);

        // The drawer exists only for screens that chose a menu item.
        if (this.selectedMenuItem != null) {
            this.drawer = new DrawerBuilder().withActivity(this).withToolbar(this.toolbarView).withOnDrawerItemClickListener(this).build();
        }

        // updateMenuUi fills drawerItems, which checkAccessPermissions reads next, so this order
        // is required.
        updateMenuUi();
        Application.getInstance().hideDownloadAlert();
        checkAccessPermissions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the mini player release what it holds when the screen goes away.
        if (miniPlayerView != null) { miniPlayerView.onDestroy(); }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered on every resume and dropped together in onPause, so this screen handles these
        // messages only while it is in the foreground.
        Messenger.getInstance().register("services::api::received::response::299", this);
        Messenger.getInstance().register("services::api::received::response::401", this);
        Messenger.getInstance().register("services::api::received::response::498", this);
        Messenger.getInstance().register("services::current::user::changed", this);
        Messenger.getInstance().register("services::current::user::refreshed", this);

        if (this.selectedMenuItem != null) {
            // Reapplies this screen's highlight each time it returns to the front.
            this.drawer.setSelection(this.selectedMenuItem);
        }

        if (miniPlayerView != null) { miniPlayerView.onResume(); }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes every registration made in onResume in a single call.
        Messenger.getInstance().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == MESSAGE_DELEGATE_REQUEST_CODE) {
            if ((resultCode == RESULT_OK) && (intent != null)) {
                // The zero delay defers the trigger to a later pass of the main loop instead of
                // firing inside onActivityResult. The message name and payload come straight from
                // the child's result extras.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       String message = intent.getStringExtra("message");
                       Object data = intent.getSerializableExtra("data");
                       Messenger.getInstance().trigger(message, data);
                    }
                }, 0);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (miniPlayerView != null) { miniPlayerView.onStart(); }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (miniPlayerView != null) { miniPlayerView.onStop(); }
    }

    // endregion

    // region Actions

    protected void showKeyboard(View view) {
        // Focus is requested first because the soft keyboard is shown for the focused view.
        view.requestFocus();
        ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    protected void dismissKeyboard() {
        // The keyboard is hidden through the focused view's window token; when nothing has focus
        // the method does nothing.
        View view = getWindow().getCurrentFocus();
        if (view == null) { return; }
        ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Subclasses create and assign dataSource here, with this activity as its delegate so the
     * callbacks below refresh the panels.
     */
    protected abstract void initDataSource();

    /**
     * Sends the selection on to the weak delegate, or logs it. Example: name "course", data "abc"
     * and extra null with no delegate log "course:abc:null".
     */
    protected void notifySelectionDelegate(String name, String data, Object extra) {
        SelectionDelegate selectionDelegate = null;
        if (this.selectionDelegateRef != null) { selectionDelegate = this.selectionDelegateRef.get(); }
        if (selectionDelegate == null) {
            Log.i(TAG, name + ":" + data + ":" + extra);
        } else {
            selectionDelegate.selected(name, data, extra);
        }
    }

    /**
     * Opens the upgrade wall at most once per process and only for a logged-in user. With no user
     * the flag stays false, so a later message can still open it. dismissible is passed on as an
     * extra.
     */
    private void showUpgradeWall(Boolean dismissible) {
        if (!didShowUpgradeWall) {
            User user = User.getCurrent(this);
            if (user != null) {
                didShowUpgradeWall = true;
                Intent intent = new Intent(this, UpgradeWallActivity.class);
                intent.putExtra("dismissible", dismissible);
                startActivity(intent);
            }
        }
    }

    /**
     * Rebuilds the drawer header and items from the current user each time it runs. Example: a
     * user with bootcamp permission and an active subscription gets Bootcamp and no Trial entry; a
     * logged-out user gets an empty profile, no Bootcamp entry and the Trial entry. Without a
     * drawer it only sets up the toolbar's up arrow.
     */
    private void updateMenuUi() {
        if (this.selectedMenuItem != null) {
            // The old header and items are removed first, so repeated calls after user changes do
            // not stack duplicates.
            this.drawer.removeHeader();
            this.drawer.removeAllItems();

            User currentUser = User.getCurrent(this);
            // When no user is logged in, the header shows a profile with no name, email or
            // identifier set.
            ProfileDrawerItem user = new ProfileDrawerItem();
            if (currentUser != null) {
                user.withName(currentUser.getDisplayName()).withEmail(currentUser.getEmail()).withIdentifier(currentUser.getId());
            }

            AccountHeader header = new AccountHeaderBuilder()
                .withActivity(this)
                .withCompactStyle(true)
                .withTranslucentStatusBar(true)
                .addProfiles(user)
                .withSelectionListEnabledForSingleProfile(false)
                .withHeaderBackground(R.color.primary_dark)
                .build();

            this.drawer.setHeader(header.getView());

            // Null when logged out, which counts as having no active subscription below.
            Subscription subscription = (currentUser == null)? null : currentUser.getSubscription();

            // A fresh list is assigned so that checkAccessPermissions sees only this build's
            // items.
            drawerItems = new ArrayList<>();

            drawerItems.add(homeMenuItem);
            drawerItems.add(pathsMenuItem);
            if ((currentUser != null) && currentUser.hasBootcampPermission()) {
                drawerItems.add(bootcampMenuItem);
            }

            drawerItems.add(allCoursesMenuItem);
            drawerItems.add(new SectionDrawerItem().withName("COURSES"));
            drawerItems.add(bookmarkedMenuItem);
            // Trial appears when there is no subscription or it is inactive.
            if ((subscription == null) || !subscription.isActive()) {
                drawerItems.add(trialMenuItem);
            }
            drawerItems.add(watchedMenuItem);
            drawerItems.add(popularMenuItem);
            drawerItems.add(offlineMenuItem);
            drawerItems.add(new SectionDrawerItem().withName("WORKSHOPS"));
            drawerItems.add(upcomingWorkshopsMenuItem);
            drawerItems.add(recentWorkshopsMenuItem);
            drawerItems.add(new DividerDrawerItem());
            drawerItems.add(settingsMenuItem);
            drawerItems.add(subscribeMenuItem);
            drawerItems.add(helpMenuItem);
            drawerItems.add(logoutMenuItem);

            this.drawer.setItems(drawerItems);

            // With a drawer, the toolbar shows the drawer toggle in place of the up arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            this.drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
        } else {
            if (toolbarView != null) {
                // The up arrow leads to onSupportNavigateUp, which acts as back.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
    }

    /**
     * Runs right after each updateMenuUi call. It uses the current user's subscription and the
     * items that call just built.
     */
    private void checkAccessPermissions() {
        User currentUser = User.getCurrent(this);
        Subscription subscription = (currentUser == null)? null : currentUser.getSubscription();
        // An active subscriber whose menu still shows the trial entry is sent to all courses
        if ((subscription != null) && subscription.isActive()) {
            if (this.drawerItems != null) {
                // The instanceof test keeps AllCoursesActivity from finishing and relaunching
                // itself.
                if (this.drawerItems.contains(this.trialMenuItem) && !(this instanceof AllCoursesActivity)) {
                    // Finishing the task's activities first leaves AllCoursesActivity as the only
                    // screen.
                    finishAffinity();
                    startActivity(new Intent(this, AllCoursesActivity.class));
                }
            }
        }
    }
    
    /**
     * Coalesces bursts of data source callbacks. Example: calls at 0, 30 and 60 ms each cancel the
     * pending run, so updateMainUiDebounced runs once, about 100 ms after the last call. Clearing
     * the whole handler is fine because it carries only this task.
     */
    protected void updateMainUi() {
        this.debouncer.removeCallbacksAndMessages(null);
        this.debouncer.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateMainUiDebounced();
            }
        }, 100);
    }

    /**
     * Picks one panel in priority order: loading, then error, then empty, then content. Examples:
     * no data, loading and a failed request shows loading; no data, not loading and a failed
     * request shows error; no data, not loading and no failures shows empty; any showable data
     * shows content whatever the other flags are.
     */
    protected void updateMainUiDebounced() {
        // Returns early when the layout has no content panel bound.
        if (this.contentPanelView == null) { return; }

        View panelView2Show;

        if (this.dataSource == null) {
            this.loadingPanelView.setVisibility(View.GONE);
            this.emptyPanelView.setVisibility(View.GONE);
            this.errorPanelView.setVisibility(View.GONE);
            this.contentPanelView.setVisibility(View.GONE);
            return;
        }

        boolean canShowData = this.dataSource.canShowData();
        boolean hasFailedRequests = this.dataSource.hasFailedRequests();
        boolean isLoading = this.dataSource.isLoading();
        boolean isError = !canShowData && hasFailedRequests;
        boolean isEmpty = !canShowData && !isLoading && !hasFailedRequests;

        if (!canShowData && isLoading) {
            panelView2Show = this.loadingPanelView;
        } else if (isError) {
            panelView2Show = this.errorPanelView;
        } else if (isEmpty) {
            panelView2Show = this.emptyPanelView;
        } else {
            panelView2Show = this.contentPanelView;
        }

        // Every panel is hidden before the chosen one is shown, so at most one is visible
        // afterwards.
        this.loadingPanelView.setVisibility(View.GONE);
        this.emptyPanelView.setVisibility(View.GONE);
        this.errorPanelView.setVisibility(View.GONE);
        this.contentPanelView.setVisibility(View.GONE);

        panelView2Show.setVisibility(View.VISIBLE);
    }

    /**
     * Without the dialog it logs out keeping offline data. With it, Keep passes false and Delete
     * passes true to User.logout; both then go to login, while Cancel only closes the dialog.
     */
    private void logout(Boolean showDialog) {
        if (!showDialog) {
            User.logout(this, false);
            showLogin();
        } else {
            View dialogView = this.getLayoutInflater().inflate(R.layout.view_logout_dialog,null);

            Button keepDataButton = (Button) dialogView.findViewById(R.id.keepDataButtonView);
            Button deleteDataButton = (Button) dialogView.findViewById(R.id.deleteDataButtonView);
            Button cancelButton = (Button) dialogView.findViewById(R.id.cancelButtonView);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Your offline data will be saved until another user logs-in on this device. You can also choose to delete your data now.");
            builder.setView(dialogView);

            // The dialog returned by show() is kept so the button listeners can dismiss it. The
            // buttons belong to the already inflated dialogView, so attaching listeners after
            // show() still works.
            final AlertDialog alertDialog = builder.show();

            keepDataButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    User.logout(ContentActivity.this, false);
                    showLogin();
                }
            });

            deleteDataButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    User.logout(ContentActivity.this, true);
                    showLogin();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
    }

    /**
     * Finishes the task's activities before starting login, so back cannot return to a signed-out
     * screen.
     */
    protected void showLogin() {
        finishAffinity();
        startActivity(new Intent(this, LoginActivity.class));
    }

    // endregion

    // region Data Source Delegate

    @Override
    public void didStartRequest(String requestName) {
        // All three data source callbacks ignore requestName and funnel into the same debounced
        // refresh.
        if (this.contentPanelView != null) { updateMainUi(); }
    }

    @Override
    public void didResolveRequest(String requestName) {
        if (this.contentPanelView != null) { updateMainUi(); }
    }

    @Override
    public void didUpdateData(String requestName) {
        if (this.contentPanelView != null) { updateMainUi(); }
    }

    // endregion

    // region Selection Delegate

    @Override
    public void selected(String type, Object value) {
        // The two-argument selection has no action here and is only logged.
        Log.i(TAG, type + " " + value);
    }

    @Override
    public void selected(String type, String optionName, Object value) {
        // This value must be a Workshop, whose hash opens WorkshopActivity.
        if (type.equals(WorkshopMiniPlayerView.Messages.workshopScreenRequested.name())) {
            Intent intent = new Intent(this, WorkshopActivity.class);
            intent.putExtra("workshopHash", ((Workshop)value).getHash());
            startActivity(intent);
        } else if (type.equals(WorkshopMiniPlayerView.Messages.mediaInfoLoaded.name()) && BuildConfig.allowWorkshopMiniPlayer) {
            this.miniPlayerView.setVisibility(View.VISIBLE);
        } else if (type.equals(WorkshopMiniPlayerView.Messages.mediaInfoUnloaded.name())) {
            this.miniPlayerView.setVisibility(View.GONE);
        } else {
            Log.i(TAG, type + " " + optionName + " " + value);
        }
    }

    // endregion

    // region User Delegate

    @Override
    public void handleMessage(String message, Object data) {
        // Matches by prefix, so a message with text after one of the registered names still takes
        // that branch. The 299 message opens a dismissible upgrade wall and the 498 message a
        // non-dismissible one.
        if (message.startsWith("services::api::received::response::299")) {
            showUpgradeWall(true);
        } else if (message.startsWith("services::api::received::response::401")) {
            // Logs out immediately without the dialog, keeping offline data.
            logout(false);
        } else if (message.startsWith("services::api::received::response::498")) {
            showUpgradeWall(false);
        } else if (message.startsWith("services::current::user::changed")) {
            if (User.getCurrent(this) == null) {
                // Resetting the flag on logout lets the next user see the upgrade wall once.
                didShowUpgradeWall = false;
            }
            updateMenuUi();
            checkAccessPermissions();
        } else if (message.startsWith("services::current::user::refreshed")) {
            updateMenuUi();
            checkAccessPermissions();
        }
    }

    // endregion

    // region OnItem Delegate

    @Override
    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
        // Tapping the current screen's item starts nothing. Every path returns false, so the
        // drawer library's default click handling still runs.
        if (drawerItem == this.selectedMenuItem) {
            return false;
        }

        if (drawerItem == homeMenuItem) {
            // Each target is started on top of this screen without finishing it.
            startActivity(new Intent(this, HomeActivity.class));
        }
        if (drawerItem == pathsMenuItem) {
            startActivity(new Intent(this, PathGroupsActivity.class));
        }
        if (drawerItem == bootcampMenuItem) {
            startActivity(new Intent(this, BootcampActivity.class));
        }
        if (drawerItem == allCoursesMenuItem) {
            startActivity(new Intent(this, AllCoursesActivity.class));
        }
        if (drawerItem == bookmarkedMenuItem) {
            startActivity(new Intent(this, BookmarkedCoursesActivity.class));
        }
        if (drawerItem == trialMenuItem) {
            startActivity(new Intent(this, TrialCoursesActivity.class));
        }
        if (drawerItem == watchedMenuItem) {
            startActivity(new Intent(this, WatchedCoursesActivity.class));
        }
        if (drawerItem == popularMenuItem) {
            startActivity(new Intent(this, PopularCoursesActivity.class));
        }
        if (drawerItem == offlineMenuItem) {
            startActivity(new Intent(this, OfflineCoursesActivity.class));
        }
        if (drawerItem == upcomingWorkshopsMenuItem) {
            startActivity(new Intent(this, UpcomingWorkshopsActivity.class));
        }
        if (drawerItem == recentWorkshopsMenuItem) {
            startActivity(new Intent(this, RecentWorkshopsActivity.class));
        }
        if (drawerItem == settingsMenuItem) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        if (drawerItem == subscribeMenuItem) {
            startActivity(new Intent(this, StoreActivity.class));
        }
        if (drawerItem == helpMenuItem) {
            // Help opens the support messenger instead of a screen.
            Intercom.client().displayMessenger();
        }
        if (drawerItem == logoutMenuItem) {
            // Drawer logout always asks whether to keep or delete offline data.
            logout(true);
        }

        return false;
    }

    // endregion

    // region Menu Item Selection

    @Override
    public boolean onSupportNavigateUp() {
        // Treats the toolbar's up arrow exactly like back and reports it handled.
        onBackPressed();
        return true;
    }

    // endregion

    // region Cast

    public class CastSessionListener implements SessionManagerListener {
        @Override
        public void onSessionStarting(Session session) {
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionEnding(Session session) {
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionSuspended(Session session, int reason) {
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionEnded(Session session, int error) {
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {
            invalidateOptionsMenu();
        }
    }

    // endregion
}
