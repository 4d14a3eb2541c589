/*
 * Drives the home screen: an inner data source fetches the user's course sessions, learning path
 * groups, workshops and courses, plus the course behind the most recently watched session, and
 * turns them into sections of row maps for a RecyclerView. Three requests start together; the
 * course-list request and the last-watched course request start only once course sessions arrive,
 * because the bookmark filter and the continue cell depend on them. Each response stores its data
 * and calls generateViewModel, which does nothing until every list has arrived, so the screen is
 * built once all the data is in. Taps on rows come back to selected as action, type and value
 * strings, which open other screens, switch drawer items or show review dialogs.
 */
package in.mjg.frontendmasters.screens.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.activities.ContentActivity;
import in.mjg.frontendmasters.common.adapters.CollectionDataSource;
import in.mjg.frontendmasters.common.interfaces.ScreenDataSourceDelegate;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.models.PathGroup;
import in.mjg.frontendmasters.models.User;
import in.mjg.frontendmasters.models.Workshop;
import in.mjg.frontendmasters.screens.account.FeedbackActivity;
import in.mjg.frontendmasters.screens.courses.CourseActivity;
import in.mjg.frontendmasters.screens.home.views.HomeContinueCellView;
import in.mjg.frontendmasters.screens.home.views.HomeCoursesCellView;
import in.mjg.frontendmasters.screens.home.views.HomeEmailConfirmationCellView;
import in.mjg.frontendmasters.screens.home.views.HomePathGroupsCellView;
import in.mjg.frontendmasters.screens.home.views.HomeReviewSolicitationCellView;
import in.mjg.frontendmasters.screens.home.views.HomeWelcomeCellView;
import in.mjg.frontendmasters.screens.home.views.HomeWorkshopAlertCellView;
import in.mjg.frontendmasters.screens.paths.PathActivity;
import in.mjg.frontendmasters.screens.workshops.WorkshopActivity;
import in.mjg.frontendmasters.services.Api;
import in.mjg.frontendmasters.services.BaseService;
import in.mjg.frontendmasters.services.Review;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred2.AlwaysCallback;
import org.jdeferred2.DoneCallback;
import org.jdeferred2.FailCallback;
import org.jdeferred2.Promise;

/**
 * Home screen activity that uses a HomeDataSource to fill the list and implements the delegate
 * interface so the data source can report request progress back to it.
 */
public class HomeActivity extends ContentActivity implements ScreenDataSourceDelegate
{
    private static final String TAG = "HomeActivity";

    @BindView(R.id.listView)
    protected RecyclerView listView;

    /**
     * Built only when Google Play services are available; it stays null otherwise, and onPause and
     * onResume test for null before touching the cast session manager.
     */
    private CastSessionListener castSessionListener;

    /**
     * Sets fields the ContentActivity base reads: the drawer item to mark as selected and the
     * layout to inflate for this screen.
     */
    public HomeActivity()
    {
        selectedMenuItem = homeMenuItem;
        activityLayout = R.layout.activity_home;
    }

    /**
     * The base class holds dataSource under its general type; this cast is valid because
     * initDataSource only ever assigns a HomeDataSource.
     */
    private HomeDataSource getDataSource()
    {
        return (HomeDataSource) dataSource;
    }

    /**
     * Rebuilds the list when the current user changes or is refreshed, so cells that depend on the
     * user, such as the welcome or email confirmation cells, show current data.
     */
    @Override
    public void handleMessage(final String message, final Object object)
    {
        super.handleMessage(message, object);

        // startsWith rather than equals, so a message with extra text after this prefix also
        // triggers the rebuild.
        if (message.startsWith("services::current::user::changed"))
        {
            // After a sign-out there is no current user, so nothing is rebuilt here;
            // generateViewModel would only clear the sections in that case.
            if (User.getCurrent(this) != null)
            {
                dataSource.generateViewModel();
            }
        }
        else if (message.startsWith("services::current::user::refreshed"))
        {
            if (User.getCurrent(this) != null)
            {
                dataSource.generateViewModel();
            }
        }
    }

    /**
     * Each call creates a new data source, and its constructor schedules a fresh requestData, so
     * calling this again also reloads every list.
     */
    @Override
    protected void initDataSource()
    {
        dataSource = new HomeDataSource(listView, this, this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The loading and empty panels come from the base activity and show these texts while data
        // is loading or when nothing can be shown.
        loadingPanelView.setMessage("Loading data");
        emptyPanelView.setMessage("No courses found.");

        // Cast is used only when Play services are present; without them the listener, and
        // therefore cast session tracking, is skipped.
        if (BaseService.isGooglePlayServicesAvailable(this))
        {
            castSessionListener = new CastSessionListener();
        }

        // Builds the data source, which schedules the first load, and then lets the base class
        // update which panel is visible.
        initDataSource();
        updateMainUi();
    }

    /**
     * Inflates the shared main menu, hides search on this screen and adds the cast button only
     * when Play services are available.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        menu.findItem(R.id.action_search).setVisible(false);

        if (BaseService.isGooglePlayServicesAvailable(this))
        {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        }

        return true;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Removes the listener added in onResume, so the shared cast session manager never holds a
        // listener for a paused activity.
        if (castSessionListener != null)
        {
            CastContext.getSharedInstance(this)
                .getSessionManager()
                .removeSessionManagerListener(castSessionListener);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (castSessionListener != null)
        {
            // Registers the listener each time the activity comes to the foreground; it is paired
            // with the removal in onPause.
            CastContext.getSharedInstance(this)
                .getSessionManager()
                .addSessionManagerListener(castSessionListener);
        }

        // Reloads on every resume unless a load is running. The individual request methods also
        // skip a request type that is already loading, so this call cannot duplicate the
        // constructor's delayed request.
        if (!getDataSource().isLoading())
        {
            getDataSource().requestData();
        }
    }

    /**
     * Handles taps reported by the list rows, whose tap maps set these action, type and value
     * strings; any combination not matched here is passed to the base class.
     */
    @Override
    public void selected(final String action, final String type, final Object value)
    {
        // A retry replaces the data source instead of calling requestData, so all request flags
        // start from the new object's initial state.
        if (action.equals("tap") && type.equals("button") && value.equals("retry"))
        {
            initDataSource();
        }
        else if (action.equals("view") && type.equals("course"))
        {
            // The value carries the course hash that the continue cell placed in its tap map.
            Intent intent = new Intent(this, CourseActivity.class);
            intent.putExtra("courseHash", (String) value);
            startActivity(intent);
        }
        else if (action.equals("view") && type.equals("paths"))
        {
            // Switching the drawer selection hands navigation to the drawer, which opens the
            // screen for that item, rather than starting an activity here.
            drawer.setSelection(pathsMenuItem);
        }
        else if (action.equals("view") && type.equals("path"))
        {
            Intent intent = new Intent(this, PathActivity.class);
            intent.putExtra("pathHash", (String) value);
            startActivity(intent);
        }
        else if (action.equals("view") && type.equals("bookmarkedCourses"))
        {
            drawer.setSelection(bookmarkedMenuItem);
        }
        else if (action.equals("view") && type.equals("newCourses"))
        {
            drawer.setSelection(allCoursesMenuItem);
        }
        else if (action.equals("view") && type.equals("popularCourses"))
        {
            drawer.setSelection(popularMenuItem);
        }
        else if (action.equals("rate") && type.equals("app"))
        {
            // The rating comes in as a string; exactly 4 opens the happy dialog and any other
            // number opens the unhappy one. A value that is not a number makes the Integer
            // constructor throw NumberFormatException.
            if (new Integer((String) value) == 4)
            {
                View happyDialogLayout = this.getLayoutInflater().inflate(R.layout.view_review_solicitation_happy_dialog, null);
                Button sureButtonView = happyDialogLayout.findViewById(R.id.sureButtonView);
                Button noThanksButtonView = happyDialogLayout.findViewById(R.id.noThanksButtonView);

                // show() creates and displays the dialog at once, and the reference is kept final
                // so the button listeners below can dismiss it.
                final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage("Help other users find us by rating us on the App Store?")
                    .setView(happyDialogLayout)
                    .show();

                sureButtonView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View btnView)
                    {
                        // Opens the store page through the market scheme, which is handled by an
                        // installed app store.
                        Uri uri = Uri.parse("market://details?id=in.mjg.frontendmasters.store");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(goToMarket);

                        // Records an accepted passive solicitation and rebuilds the list, so the
                        // solicitation cell is decided again with the new decision in place.
                        Review.getInstance().pushSolicitationDecision(Review.SolicitationType.Passive, true);
                        dataSource.generateViewModel();
                        dialog.dismiss();
                    }
                });

                // Declining also records a decision, marked false, and rebuilds the list in the
                // same way.
                noThanksButtonView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View btnView)
                    {
                        Review.getInstance().pushSolicitationDecision(Review.SolicitationType.Passive, false);
                        dataSource.generateViewModel();
                        dialog.dismiss();
                    }
                });
            }
            else
            {
                // Any rating other than 4 gets this dialog, which offers three choices: chat,
                // written feedback or later.
                View unhappyDialogLayout = this.getLayoutInflater().inflate(R.layout.view_review_solicitation_unhappy_dialog, null);
                Button talkButtonView = unhappyDialogLayout.findViewById(R.id.talkButtonView);
                Button leaveFeedbackButtonView = unhappyDialogLayout.findViewById(R.id.leaveFeedbackButtonView);
                Button maybeLaterButtonView = unhappyDialogLayout.findViewById(R.id.maybeLaterButtonView);

                final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage("How can we do better?")
                    .setView(unhappyDialogLayout)
                    .show();

                talkButtonView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View btnView)
                    {
                        // Opens the Intercom messenger; this choice counts as accepting the
                        // solicitation.
                        Intercom.client().displayMessenger();

                        Review.getInstance().pushSolicitationDecision(Review.SolicitationType.Passive, true);
                        dataSource.generateViewModel();
                        dialog.dismiss();
                    }
                });

                leaveFeedbackButtonView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View btnView)
                    {
                        // Only opens the feedback screen and closes the dialog: it records no
                        // solicitation decision and does not rebuild the list.
                        Intent intent = new Intent(HomeActivity.this, FeedbackActivity.class);
                        startActivity(intent);

                        dialog.dismiss();
                    }
                });

                maybeLaterButtonView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View btnView)
                    {
                        Review.getInstance().pushSolicitationDecision(Review.SolicitationType.Passive, false);
                        dataSource.generateViewModel();
                        dialog.dismiss();
                    }
                });
            }
        }
        else if (action.equals("confirm") && type.equals("email"))
        {
            // A plain dialog with one dismiss button; the null listener means tapping it only
            // closes the dialog.
            new AlertDialog.Builder(this)
                .setMessage("Please check your email\nfor a confirmation link.")
                .setNegativeButton("Dismiss", null)
                .show();
        }
        else if (action.equals("viewWorkshop"))
        {
            // Reads the workshop chosen by processWorkshopsResponse. The workshop alert row that
            // sends this action is added only when liveWorkshop is non-null.
            Workshop workshop = getDataSource().liveWorkshop;
            Intent intent = new Intent(this, WorkshopActivity.class);
            intent.putExtra("workshopHash", workshop.getHash());
            startActivity(intent);
        }
        else
        {
            super.selected(action, type, value);
        }
    }

    @Override
    protected void updateMainUiDebounced()
    {
        // The base class decides first which panel is visible, and the list layout is set up only
        // when the content panel is the one showing.
        super.updateMainUiDebounced();

        if (contentPanelView.getVisibility() != View.VISIBLE)
        {
            return;
        }

        // A grid with a span count of 1 gives a single column, and getSpanSize below returns 1 for
        // every position.
        final GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                Class cellType = (Class) getDataSource().getRow(position).get("type");

                // Every cell type spans the single column
                return 1;
            }
        });

        // A new layout manager and item animator are attached each time this runs, replacing any
        // set earlier.
        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Loads and holds every list the home screen needs and builds the list model from them.
     * Requests and their loading, loaded and failed flags are tracked per request type through the
     * base class.
     */
    class HomeDataSource extends CollectionDataSource
    {
        /**
         * Each request type has its own power-of-two value, and the loading, loaded and failed
         * methods take it to tell the request types apart.
         */
        private static final int REQUEST_COURSE_SESSIONS = 1;
        private static final int REQUEST_COURSE = 2;
        private static final int REQUEST_PATH_GROUPS = 4;
        private static final int REQUEST_COURSES = 8;
        private static final int REQUEST_WORKSHOPS = 16;

        /**
         * Sessions keyed by course hash; processCoursesResponse looks up each course here to
         * decide whether it is bookmarked.
         */
        protected Map<String, CourseSession> courseSessions;
        /**
         * The session with the latest lastWatched time, or null when there are no sessions;
         * whether it is set chooses which of the two home layouts generateViewModel builds.
         */
        protected CourseSession lastWatchedCourseSession;
        protected Course lastWatchedCourse;
        protected List<Course> allCourses;
        protected List<Course> bookmarkedCourses;
        protected List<Course> newCourses;
        protected List<Course> popularCourses;
        protected List<PathGroup> pathGroups;
        protected List<Workshop> workshops;
        /**
         * The first workshop in the list that is streaming now; read by the workshop alert row and
         * by the activity's viewWorkshop action.
         */
        protected Workshop liveWorkshop;

        /**
         * Posts requestData to run 10 ms later instead of calling it here, so the load starts on a
         * later turn of the looper, after this constructor and the initDataSource assignment have
         * finished.
         */
        public HomeDataSource(RecyclerView listView, ScreenDataSourceDelegate delegate, SelectionDelegate selectionDelegate)
        {
            super(listView, delegate, selectionDelegate);

            final Runnable runnable = new Runnable()
            {
                public void run()
                {
                    requestData();
                }
            };

            // A Handler built with no arguments uses the current thread's looper, which is the
            // main thread when the activity creates this object.
            new Handler().postDelayed(runnable, 10);
        }

        /**
         * Stores the course behind the last-watched session; until it arrives canShowData stays
         * false whenever such a session exists.
         */
        private void processCourseResponse(final Course course)
        {
            lastWatchedCourse = course;
            generateViewModel();
        }

        /**
         * Indexes sessions by course hash, picks the most recently watched session and then starts
         * the requests that depend on sessions.
         */
        private void processCourseSessionsResponse(final List<CourseSession> response)
        {
            courseSessions = new HashMap<String, CourseSession>();

            for (CourseSession courseSession : response)
            {
                courseSessions.put(courseSession.getHash(), courseSession);
            }

            // With no sessions, lastWatchedCourseSession stays null, no single course is fetched,
            // and generateViewModel builds the layout for users with no watch history.
            if (response.size() > 0)
            {
                Comparator<CourseSession> comp = new Comparator<CourseSession>()
                {
                    public int compare(final CourseSession courseSession1, final CourseSession courseSession2)
                    {
                        // A null lastWatched time counts as 0, so sessions that were never watched
                        // sort below any watched one and the comparison cannot fail on null.
                        Long timestamp1 = 0L;
                        Long timestamp2 = 0L;

                        if (courseSession1.getLastWatched() != null)
                        {
                            timestamp1 = courseSession1.getLastWatched();
                        }

                        if (courseSession2.getLastWatched() != null)
                        {
                            timestamp2 = courseSession2.getLastWatched();
                        }

                        return timestamp1.compareTo(timestamp2);
                    }
                };

                // For example, lastWatched times of 100, null and 250 compare as 100, 0 and 250,
                // and the session with 250 is chosen.
                lastWatchedCourseSession = Collections.max(response, comp);

                // Fetches the course for that session so the continue cell can show it;
                // canShowData waits for this result.
                requestCourse(lastWatchedCourseSession.getHash());
            }

            // The course list is requested only after courseSessions has been filled, because the
            // bookmark filter in processCoursesResponse reads that map.
            requestCourses();
        }

        /**
         * Derives three lists from the full course list: bookmarked, newest and popular. It then
         * tries to rebuild the model.
         */
        private void processCoursesResponse(final List<Course> response)
        {
            allCourses = response;

            // A course counts as bookmarked only if the user has a session for it and that session
            // is marked bookmarked; a course with no session is left out.
            bookmarkedCourses = new ArrayList<Course>(Collections2.filter(allCourses, new Predicate<Course>()
            {
                public boolean apply(Course course)
                {
                    if (!courseSessions.containsKey(course.getHash()))
                    {
                        return false;
                    }
                    else if (courseSessions.get(course.getHash()).getBookmarked())
                    {
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
            }));

            // Sorts a copy, so allCourses keeps the order the server returned.
            newCourses = new ArrayList<Course>(allCourses);

            // course2 is compared to course1, so the sort runs newest first by published date.
            Collections.sort(newCourses, new Comparator<Course>()
            {
                public int compare(final Course course1, final Course course2)
                {
                    return course2.getPublished().compareTo(course1.getPublished());
                }
            });

            // Keeps at most 10 entries; subList gives a view over the sorted copy, not a new list.
            if (newCourses.size() > 10)
            {
                newCourses = newCourses.subList(0, 10);
            }

            // Keeps only courses with a popularity above zero; a course with zero popularity is
            // never in this list.
            popularCourses = new ArrayList<Course>(Collections2.filter(allCourses, new Predicate<Course>()
            {
                public boolean apply(Course course)
                {
                    if (course.getPopularity() > 0)
                    {
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
            }));

            // Sorts by ascending popularity: for example, values 5, 0 and 3 are filtered to 5 and
            // 3 and then ordered 3, 5.
            Collections.sort(popularCourses, new Comparator<Course>()
            {
                public int compare(final Course course1, final Course course2)
                {
                    return course1.getPopularity().compareTo(course2.getPopularity());
                }
            });

            // As with new courses, the list is cut to its first 10 entries by a subList view.
            if (popularCourses.size() > 10)
            {
                popularCourses = popularCourses.subList(0, 10);
            }

            // Rebuilds the model, but only if the other lists have also arrived by now.
            generateViewModel();
        }

        private void processPathGroupsResponse(final List<PathGroup> response)
        {
            this.pathGroups = response;
            generateViewModel();
        }

        /**
         * Keeps the full workshop list and works out liveWorkshop again on each response, so a
         * workshop that has stopped streaming no longer shows the alert.
         */
        private void processWorkshopsResponse(final List<Workshop> response)
        {
            this.workshops = response;

            // The first workshop streaming now wins. If none is streaming, there is none.
            liveWorkshop = null;
            for (Workshop workshop : workshops)
            {
                if (workshop.isStreamingNow())
                {
                    liveWorkshop = workshop;
                    break;
                }
            }

            generateViewModel();
        }

        /**
         * Fetches one course by hash. Like the other request methods, it sets flags, sends a
         * started notice, and on completion sends either an update notice or a failure flag, then
         * always a resolved notice.
         */
        private void requestCourse(final String courseHash)
        {
            // While a course request is running, a second call is dropped, so a newer hash
            // requested in the meantime is not fetched.
            if (isLoading(REQUEST_COURSE))
            {
                return;
            }

            // Marks the request as running and clears the loaded and failed results of the
            // previous attempt, so the flags describe only this attempt.
            setLoading(REQUEST_COURSE);
            clearLoaded(REQUEST_COURSE);
            clearFailed(REQUEST_COURSE);

            notifyDelegateRequestStarted("course");

            // This is the only request here made with PriorityCache; the list requests use
            // PriorityFresh.
            Api.HTTPCachePolicy cachePolicy = Api.HTTPCachePolicy.PriorityCache;

            Course.show(courseHash, null, cachePolicy)
                .done(new DoneCallback()
                {
                    public void onDone(final Object result)
                    {
                        // The loading flag is cleared on both success and failure, so the guard
                        // above lets a later call try again.
                        clearLoading(REQUEST_COURSE);
                        setLoaded(REQUEST_COURSE);

                        Api.ApiResponse response = (Api.ApiResponse) result;
                        processCourseResponse((Course) response.getResult());
                        notifyDelegateDataUpdated("course");
                    }
                })
                .fail(new FailCallback()
                {
                    // On failure nothing is stored and generateViewModel is not called, so the
                    // data from before stays in place.
                    public void onFail(final Object failure)
                    {
                        clearLoading(REQUEST_COURSE);
                        setFailed(REQUEST_COURSE);
                    }
                })
                .always(new AlwaysCallback()
                {
                    // Runs after either outcome, so the delegate gets one resolved notice for each
                    // started notice.
                    public void onAlways(final Promise.State state, final Object resolved, final Object rejected)
                    {
                        notifyDelegateRequestResolved("course");
                    }
                });
        }

        /**
         * Fetches every course session for the user. Success feeds processCourseSessionsResponse,
         * which chains the single-course and course-list requests.
         */
        private void requestCourseSessions()
        {
            if (isLoading(REQUEST_COURSE_SESSIONS))
            {
                return;
            }

            setLoading(REQUEST_COURSE_SESSIONS);
            clearLoaded(REQUEST_COURSE_SESSIONS);
            clearFailed(REQUEST_COURSE_SESSIONS);

            notifyDelegateRequestStarted("course_sessions");

            Api.HTTPCachePolicy cachePolicy = Api.HTTPCachePolicy.PriorityFresh;

            CourseSession.index(null, cachePolicy)
                .done(new DoneCallback()
                {
                    public void onDone(final Object result)
                    {
                        clearLoading(REQUEST_COURSE_SESSIONS);
                        setLoaded(REQUEST_COURSE_SESSIONS);

                        Api.ApiResponse response = (Api.ApiResponse) result;
                        // The result is cast to a raw List and handed on as a list of sessions;
                        // the elements' type is not checked here.
                        processCourseSessionsResponse((List) response.getResult());
                        notifyDelegateDataUpdated("course_sessions");
                    }
                })
                .fail(new FailCallback()
                {
                    public void onFail(final Object failure)
                    {
                        clearLoading(REQUEST_COURSE_SESSIONS);
                        setFailed(REQUEST_COURSE_SESSIONS);
                    }
                })
                .always(new AlwaysCallback()
                {
                    public void onAlways(final Promise.State state, final Object resolved, final Object rejected)
                    {
                        notifyDelegateRequestResolved("course_sessions");
                    }
                });
        }

        /**
         * Fetches the full course list. It is called only from processCourseSessionsResponse,
         * after the session map has been set.
         */
        private void requestCourses()
        {
            if (isLoading(REQUEST_COURSES))
            {
                return;
            }

            setLoading(REQUEST_COURSES);
            clearLoaded(REQUEST_COURSES);
            clearFailed(REQUEST_COURSES);

            notifyDelegateRequestStarted("courses");

            // Asks for up to 9999 courses in one call, so the filters and sorts in
            // processCoursesResponse work on the whole catalog. The double-brace map is an
            // anonymous HashMap subclass.
            final Map<String, Object> params = new HashMap<String, Object>()
            {{
                put("limit", "9999");
            }};

            Api.HTTPCachePolicy cachePolicy = Api.HTTPCachePolicy.PriorityFresh;

            Course.index(params, cachePolicy)
                .done(new DoneCallback()
                {
                    public void onDone(final Object result)
                    {
                        clearLoading(REQUEST_COURSES);
                        setLoaded(REQUEST_COURSES);

                        Api.ApiResponse response = (Api.ApiResponse) result;
                        processCoursesResponse((List) response.getResult());
                        notifyDelegateDataUpdated("courses");
                    }
                })
                .fail(new FailCallback()
                {
                    public void onFail(final Object failure)
                    {
                        clearLoading(REQUEST_COURSES);
                        setFailed(REQUEST_COURSES);
                    }
                })
                .always(new AlwaysCallback()
                {
                    public void onAlways(final Promise.State state, final Object resolved, final Object rejected)
                    {
                        notifyDelegateRequestResolved("courses");
                    }
                });
        }

        /**
         * Starts the three requests that do not depend on each other. Courses and the last-watched
         * course follow once the sessions response arrives.
         */
        private void requestData()
        {
            requestCourseSessions();
            requestPathGroups();
            requestWorkshops();
        }

        /**
         * Fetches the learning path groups; canShowData needs this list to be non-empty.
         */
        private void requestPathGroups()
        {
            if (isLoading(REQUEST_PATH_GROUPS))
            {
                return;
            }

            setLoading(REQUEST_PATH_GROUPS);
            clearLoaded(REQUEST_PATH_GROUPS);
            clearFailed(REQUEST_PATH_GROUPS);

            notifyDelegateRequestStarted("path_groups");

            Api.HTTPCachePolicy cachePolicy = Api.HTTPCachePolicy.PriorityFresh;

            PathGroup.index(null, cachePolicy)
                .done(new DoneCallback()
                {
                    public void onDone(final Object result)
                    {
                        clearLoading(REQUEST_PATH_GROUPS);
                        setLoaded(REQUEST_PATH_GROUPS);

                        Api.ApiResponse response = (Api.ApiResponse) result;
                        processPathGroupsResponse((List) response.getResult());
                        notifyDelegateDataUpdated("path_groups");
                    }
                })
                .fail(new FailCallback()
                {
                    public void onFail(final Object failure)
                    {
                        clearLoading(REQUEST_PATH_GROUPS);
                        setFailed(REQUEST_PATH_GROUPS);
                    }
                })
                .always(new AlwaysCallback()
                {
                    public void onAlways(final Promise.State state, final Object resolved, final Object rejected)
                    {
                        notifyDelegateRequestResolved("path_groups");
                    }
                });
        }

        /**
         * Fetches workshops with the same 9999 limit as the course list. The result decides
         * whether a live workshop alert row is shown.
         */
        private void requestWorkshops()
        {
            if (isLoading(REQUEST_WORKSHOPS))
            {
                return;
            }

            setLoading(REQUEST_WORKSHOPS);
            clearLoaded(REQUEST_WORKSHOPS);
            clearFailed(REQUEST_WORKSHOPS);

            notifyDelegateRequestStarted("workshops");

            final Map<String, Object> params = new HashMap<String, Object>()
            {{
                put("limit", "9999");
            }};

            Workshop.index(params, Api.HTTPCachePolicy.PriorityFresh)
                .done(new DoneCallback()
                {
                    public void onDone(final Object result)
                    {
                        clearLoading(REQUEST_WORKSHOPS);
                        setLoaded(REQUEST_WORKSHOPS);

                        Api.ApiResponse response = (Api.ApiResponse) result;
                        processWorkshopsResponse((List) response.getResult());
                        notifyDelegateDataUpdated("workshops");
                    }
                })
                .fail(new FailCallback()
                {
                    public void onFail(final Object failure)
                    {
                        clearLoading(REQUEST_WORKSHOPS);
                        setFailed(REQUEST_WORKSHOPS);
                    }
                })
                .always(new AlwaysCallback()
                {
                    public void onAlways(final Promise.State state, final Object resolved, final Object rejected)
                    {
                        notifyDelegateRequestResolved("workshops");
                    }
                });
        }

        @Override
        public Boolean canShowData()
        {
            // Data is ready only when sessions are loaded, the last-watched course (if a session
            // needs one) has arrived, and path groups, courses and workshops are all loaded and
            // non-empty. An empty list from any of these keeps the screen from being built.
            if (courseSessions == null ||
                (lastWatchedCourseSession != null && lastWatchedCourse == null) ||
                pathGroups == null ||
                pathGroups.size() <= 0 ||
                allCourses == null ||
                allCourses.size() <= 0 ||
                workshops == null ||
                workshops.size() <= 0)
            {
                return false;
            }
            else
            {
                return true;
            }
        }

        @Override
        public void generateViewModel()
        {
            // Returns early while data is incomplete or no context is attached. Because every
            // process method calls this, only the call made after the last needed response builds
            // anything.
            if (!canShowData() || getContext() == null)
            {
                return;
            }

            sections = new ArrayList<>();

            final User user = User.getCurrent(getContext());

            // With no current user the sections were just reset to an empty list, so the adapter
            // is told to redraw with no rows.
            if (user == null)
            {
                adapter.notifyDataSetChanged();
                return;
            }

            // The live workshop alert, when present, is always the first section, ahead of both
            // layouts below.
            if (getDataSource().liveWorkshop != null)
            {
                sections.add(new HashMap<String, Object>()
                {{
                    List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

                    rows.add(new HashMap<String, Object>()
                    {{
                        put("type", HomeWorkshopAlertCellView.class);
                        put("workshop", getDataSource().liveWorkshop);

                        put("tap", new HashMap<String, Object>()
                        {{
                            put("action", "viewWorkshop");
                            put("type", null);
                            put("value", null);
                        }});
                    }});

                    put("rows", rows);
                }});
            }

            Map<String, Object> row;

            // A user with watch history gets continue, optional review prompt, learning paths and
            // then bookmarked and new courses; a user without history gets welcome, popular and
            // new courses, then learning paths.
            if (lastWatchedCourseSession != null && lastWatchedCourse != null)
            {
                // A pending email confirmation replaces the continue cell; its tap shows the
                // dialog asking the user to check their email.
                if (user.hasPendingEmailConfirmation())
                {
                    sections.add(new HashMap<String, Object>()
                    {{
                        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

                        rows.add(new HashMap<String, Object>()
                        {{
                            put("type", HomeEmailConfirmationCellView.class);

                            put("tap", new HashMap<String, Object>()
                            {{
                                put("action", "confirm");
                                put("type", "email");
                                put("value", null);
                            }});
                        }});

                        put("rows", rows);
                    }});
                }
                else
                {
                    sections.add(new HashMap<String, Object>()
                    {{
                        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

                        rows.add(new HashMap<String, Object>()
                        {{
                            put("type", HomeContinueCellView.class);
                            put("course", lastWatchedCourse);
                            put("courseSession", lastWatchedCourseSession);

                            put("tap", new HashMap<String, Object>()
                            {{
                                put("action", "view");
                                put("type", "course");
                                put("value", lastWatchedCourse.getHash());
                            }});
                        }});

                        put("rows", rows);
                    }});
                }

                // The review prompt row has no tap map; its rating reaches selected as a rate/app
                // action with the rating as a string.
                if (Review.getInstance().shouldShowPassiveSolicitation())
                {
                    sections.add(new HashMap<String, Object>()
                    {{
                        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

                        rows.add(new HashMap<String, Object>()
                        {{
                            put("type", HomeReviewSolicitationCellView.class);
                        }});

                        put("rows", rows);
                    }});
                }

                // The rows list is created before the section that holds it and filled afterwards;
                // this works because the section stores a reference to the list, not a copy.
                final List<Map<String, Object>> pathRows = new ArrayList<Map<String, Object>>();

                sections.add(new HashMap<String, Object>()
                {{
                    put("rows", pathRows);
                }});

                // The path groups cell receives both the groups and the session map, and its tap
                // sends view/paths, which switches the drawer to the paths item.
                row = new HashMap<String, Object>()
                {{
                    put("type", HomePathGroupsCellView.class);
                    put("title", "Learning Paths");
                    put("courseSessions", courseSessions);
                    put("pathGroups", pathGroups);

                    put("tap", new HashMap<String, Object>()
                    {{
                        put("action", "view");
                        put("type", "paths");
                        put("value", null);
                    }});
                }};

                pathRows.add(row);

                final List<Map<String, Object>> courseRows = new ArrayList<Map<String, Object>>();

                sections.add(new HashMap<String, Object>()
                {{
                    put("rows", courseRows);
                }});

                // The bookmarked row is added only when at least one course is bookmarked, so this
                // section may hold just the new courses row.
                if (bookmarkedCourses.size() > 0)
                {
                    row = new HashMap<String, Object>()
                    {{
                        put("type", HomeCoursesCellView.class);
                        put("title", "Bookmarked Courses");
                        put("courses", bookmarkedCourses);

                        put("tap", new HashMap<String, Object>()
                        {{
                            put("action", "view");
                            put("type", "bookmarkedCourses");
                            put("value", null);
                        }});
                    }};

                    courseRows.add(row);
                }

                // The new courses row appears in both layouts, with the same tap action that
                // switches the drawer to all courses.
                row = new HashMap<String, Object>()
                {{
                    put("type", HomeCoursesCellView.class);
                    put("title", "New Courses");
                    put("courses", newCourses);

                    put("tap", new HashMap<String, Object>()
                    {{
                        put("action", "view");
                        put("type", "newCourses");
                        put("value", null);
                    }});
                }};

                courseRows.add(row);
            }
            else
            {
                // Users without watch history see the same email confirmation cell; otherwise they
                // get a welcome cell built from the user object.
                if (user.hasPendingEmailConfirmation())
                {
                    sections.add(new HashMap<String, Object>()
                    {{
                        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

                        rows.add(new HashMap<String, Object>()
                        {{
                            put("type", HomeEmailConfirmationCellView.class);

                            put("tap", new HashMap<String, Object>()
                            {{
                                put("action", "confirm");
                                put("type", "email");
                                put("value", null);
                            }});
                        }});

                        put("rows", rows);
                    }});
                }
                else
                {
                    sections.add(new HashMap<String, Object>()
                    {{
                        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

                        rows.add(new HashMap<String, Object>()
                        {{
                            put("type", HomeWelcomeCellView.class);
                            put("user", user);
                        }});

                        put("rows", rows);
                    }});
                }

                final List<Map<String, Object>> courseRows = new ArrayList<Map<String, Object>>();

                sections.add(new HashMap<String, Object>()
                {{
                    put("rows", courseRows);
                }});

                // Only the layout for users without watch history shows popular courses, and it
                // puts them before new courses.
                row = new HashMap<String, Object>()
                {{
                    put("type", HomeCoursesCellView.class);
                    put("title", "Popular Courses");
                    put("courses", popularCourses);

                    put("tap", new HashMap<String, Object>()
                    {{
                        put("action", "view");
                        put("type", "popularCourses");
                        put("value", null);
                    }});
                }};

                courseRows.add(row);

                row = new HashMap<String, Object>()
                {{
                    put("type", HomeCoursesCellView.class);
                    put("title", "New Courses");
                    put("courses", newCourses);

                    put("tap", new HashMap<String, Object>()
                    {{
                        put("action", "view");
                        put("type", "newCourses");
                        put("value", null);
                    }});
                }};

                courseRows.add(row);

                // In this layout the learning paths section comes after the course rows instead of
                // before them.
                final List<Map<String, Object>> pathRows = new ArrayList<Map<String, Object>>();

                sections.add(new HashMap<String, Object>()
                {{
                    put("rows", pathRows);
                }});

                row = new HashMap<String, Object>()
                {{
                    put("type", HomePathGroupsCellView.class);
                    put("title", "Learning Paths");
                    put("courseSessions", courseSessions);
                    put("pathGroups", pathGroups);

                    put("tap", new HashMap<String, Object>()
                    {{
                        put("action", "view");
                        put("type", "paths");
                        put("value", null);
                    }});
                }};

                pathRows.add(row);
            }

            // The base class builds from the new sections before the adapter is told to redraw.
            super.generateViewModel();

            adapter.notifyDataSetChanged();
            // Scrolls back to the top after each rebuild, so new sections at the top, such as the
            // workshop alert, are in view.
            listView.scrollToPosition(0);
        }
    }
}
