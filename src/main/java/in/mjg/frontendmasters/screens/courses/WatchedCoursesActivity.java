package in.mjg.frontendmasters.screens.courses;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import in.mjg.frontendmasters.common.interfaces.ScreenDataSourceDelegate;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.services.Api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jdeferred2.AlwaysCallback;
import org.jdeferred2.DoneCallback;
import org.jdeferred2.FailCallback;
import org.jdeferred2.Promise;

public class WatchedCoursesActivity extends CoursesActivity implements ScreenDataSourceDelegate {
    private static final String TAG = "WatchedCoursesActivity";

    public WatchedCoursesActivity() {
        selectedMenuItem = watchedMenuItem;
    }

    @Override
    protected void initDataSource() {
        dataSource = new WatchedCoursesDataSource(listView, this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emptyPanelView.setMessage("No watched courses found");
    }

    class WatchedCoursesDataSource extends CoursesDataSource {
        public WatchedCoursesDataSource(RecyclerView recyclerView, ScreenDataSourceDelegate dataSourceDelegate, SelectionDelegate selectionDelegate) {
            super(recyclerView, dataSourceDelegate, selectionDelegate);
        }

        @Override
        protected void filter() {
            // Nothing is filtered while the base class reports that data can't be shown yet.
            if (!canShowData()) return;

            allCourses = new ArrayList<>(Collections2.filter(allCourses, new Predicate<Course>() {
                @Override
                public boolean apply(Course course) {
                    // A course with no session entry, or with a null or empty last lesson hash, is
                    // excluded.
                    CourseSession session = courseSessions.get(course.getHash());
                    if (session == null) return false;

                    return !StringUtils.isEmpty(session.getLastLessonHash());
                }
            }));

            if (StringUtils.isNotEmpty(query)) {
                filteredCourses = search(query, allCourses);
            } else {
                filteredCourses = new ArrayList<>(allCourses);

                // Newest lastWatched comes first, e.g. values 300 and 700 put the 700 course
                // ahead. A missing session counts as 0.
                Collections.sort(filteredCourses, new Comparator<Course>() {
                    @Override
                    public int compare(Course course, Course course2) {
                        CourseSession session1 = courseSessions.get(course.getHash());
                        CourseSession session2 = courseSessions.get(course2.getHash());

                        Long lastWatched1 = session1 == null ? 0 : session1.getLastWatched();
                        Long lastWatched2 = session2 == null ? 0 : session2.getLastWatched();

                        return lastWatched2.compareTo(lastWatched1);
                    }
                });
            }
        }

        @Override
        protected void requestCourses() {
            // Re-entry guard: a call made while this request is still loading does nothing.
            if (isLoading(REQUEST_COURSES)) return;

            setLoading(REQUEST_COURSES);
            clearLoaded(REQUEST_COURSES);
            clearFailed(REQUEST_COURSES);

            notifyDelegateRequestStarted("courses");

            HashMap<String, Object> params = new HashMap<String, Object>(){{
                put("limit", "9999");
            }};

            // The two requests run one after the other, because the second starts inside the
            // first's done callback. If the first fails, the second is never sent.
            Course.index(params, Api.HTTPCachePolicy.PriorityFresh).done(new DoneCallback() {
                @Override
                public void onDone(Object response) {
                    final List<Course> firstCourses = (List<Course>) ((Api.ApiResponse) response).getResult();
                    // allItems is final so that the nested callback can append the bootcamp
                    // courses to it.
                    final List<Course> allItems = new ArrayList<>();
                    allItems.addAll(firstCourses);

                    HashMap<String, Object> params2 = new HashMap<String, Object>(){{
                        put("limit", "9999");
                        put("permission", "bootcamp");
                    }};

                    Course.index(params2, Api.HTTPCachePolicy.PriorityFresh).done(new DoneCallback() {
                        @Override
                        public void onDone(Object response) {
                            List<Course> secondCourses = (List<Course>) ((Api.ApiResponse) response).getResult();
                            allItems.addAll(secondCourses);

                            clearLoading(REQUEST_COURSES);
                            // The request counts as loaded whenever the second fetch succeeds,
                            // even if both lists were empty.
                            setLoaded(REQUEST_COURSES);

                            processCoursesResponse(allItems);
                            notifyDelegateDataUpdated("courses");
                        }
                    })
                    .fail(new FailCallback() {
                        @Override
                        public void onFail(Object result) {
                            clearLoading(REQUEST_COURSES);
                            setFailed(REQUEST_COURSES);
                        }
                    })
                    .always(new AlwaysCallback() {
                        @Override
                        public void onAlways(Promise.State state, Object result, Object rejected) {
                            notifyDelegateRequestResolved("courses");
                        }
                    });
                }
            })
            .fail(new FailCallback() {
                @Override
                public void onFail(Object result) {
                    // When the first request fails, the inner always callback is never attached.
                    // So the resolved notification has to be sent here.
                    clearLoading(REQUEST_COURSES);
                    setFailed(REQUEST_COURSES);
                    notifyDelegateRequestResolved("courses");
                }
            });
        }
    }
}
