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
import in.mjg.frontendmasters.services.Downloader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.jdeferred2.DoneCallback;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DefaultDeferredManager;
import org.jdeferred2.multiple.AllValues;

public class OfflineCoursesActivity extends CoursesActivity implements ScreenDataSourceDelegate {
    private static final String TAG = "OfflineCoursesActivity";

    public OfflineCoursesActivity() {
        selectedMenuItem = offlineMenuItem;
    }

    @Override
    protected void initDataSource() {
        // The activity itself serves as both the data-source delegate and the selection delegate.
        dataSource = new OfflineCoursesDataSource(listView, this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emptyPanelView.setMessage("No offline courses found");
    }

    class OfflineCoursesDataSource extends CoursesDataSource {
        public OfflineCoursesDataSource(RecyclerView recyclerView, ScreenDataSourceDelegate dataSourceDelegate, SelectionDelegate selectionDelegate) {
            super(recyclerView, dataSourceDelegate, selectionDelegate);
        }

        @Override
        protected void filter() {
            // Nothing is computed while the base class reports that data can't be shown yet.
            if (!canShowData()) return;
            final Set<String> courseHashes = new HashSet<>();
            for (String registryKey : Downloader.getInstance().getRegistryKeys()) {
                // Keys are split at the first colon only, and the part before it is the hash, so
                // "abc:lesson:1" yields "abc". A key with no colon counts as a hash in full.
                String courseHash = registryKey.split(":", 2)[0];
                courseHashes.add(courseHash);
            }

            // allCourses itself is replaced by the narrowed copy, so the search and sort below see
            // only downloaded courses.
            allCourses = new ArrayList<>(Collections2.filter(allCourses, new Predicate<Course>() {
                @Override
                public boolean apply(Course course) {
                    return courseHashes.contains(course.getHash());
                }
            }));

            if (StringUtils.isNotEmpty(query)) {
                filteredCourses = search(query, allCourses);
            } else {
                filteredCourses = new ArrayList<>(allCourses);

                // Newest lastWatched comes first, e.g. values 900 and 500 put the 900 course
                // ahead. A course with no session counts as 0, so it sorts after any course with a
                // positive lastWatched.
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

            // Both maps ask for up to 9999 courses. The second map adds the bootcamp permission.
            HashMap<String, Object> params = new HashMap<String, Object>(){{
                put("limit", "9999");
            }};

            HashMap<String, Object> params2 = new HashMap<String, Object>(){{
                put("limit", "9999");
                put("permission", "bootcamp");
            }};

            Promise promise1 = Course.index(params, Api.HTTPCachePolicy.PriorityFresh);
            Promise promise2 = Course.index(params2, Api.HTTPCachePolicy.PriorityFresh);
            // settle waits for both promises, whether each resolves or rejects. One failed request
            // therefore doesn't throw away the other's courses.
            new DefaultDeferredManager().settle(promise1, promise2).done(new DoneCallback<AllValues>() {
                @Override
                public void onDone(AllValues result) {
                    clearLoading(REQUEST_COURSES);

                    List items = new ArrayList();
                    for (int i = 0; i < result.size(); i++) {
                        Object value = result.get(i).getValue();

                        // Only values that are ApiResponse instances contribute courses. Any other
                        // value is skipped.
                        if (!(value instanceof Api.ApiResponse)) continue;

                        Api.ApiResponse response = (Api.ApiResponse)value;
                        List<Course> courses = (List<Course>)response.getResult();
                        items.addAll(courses);
                    }

                    // The outcome rests on whether any course came back, so two empty responses
                    // still mark the request failed. Either way the merged list is processed and
                    // the delegate is told the data changed.
                    if (items.size() > 0) {
                        setLoaded(REQUEST_COURSES);
                    } else {
                        setFailed(REQUEST_COURSES);
                    }

                    processCoursesResponse(items);
                    notifyDelegateDataUpdated("courses");
                }
            });
        }
    }
}
