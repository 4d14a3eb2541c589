/*
 * Shows only bookmarked courses. filter first narrows allCourses to courses whose entry in
 * courseSessions has the bookmark flag. It then applies the search query, if there is one, to that
 * narrowed list. As on the all-courses screen, the constructor selects this screen's menu item,
 * and the activity serves as both delegates of its data source.
 */
package in.mjg.frontendmasters.screens.courses;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import in.mjg.frontendmasters.common.interfaces.ScreenDataSourceDelegate;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.models.Course;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class BookmarkedCoursesActivity extends CoursesActivity implements ScreenDataSourceDelegate {
    private static final String TAG = "BookmarkedCoursesActivity";

    class BookmarkedCoursesDataSource extends CoursesDataSource {
        public BookmarkedCoursesDataSource(RecyclerView listView,
                                          ScreenDataSourceDelegate screenDataSourceDelegate,
                                          SelectionDelegate selectionDelegate
        ) {
            super(listView, screenDataSourceDelegate, selectionDelegate);
        }

        @Override
        protected void filter() {
            // Past this guard, allCourses itself is replaced by its bookmarked subset, not just
            // filteredCourses. Any later read of allCourses in this data source therefore sees
            // only bookmarked courses.
            if (!canShowData()) return;

            // Keep only the bookmarked courses
            allCourses = new ArrayList<>(Collections2.filter(allCourses, new Predicate<Course>() {
                @Override
                public boolean apply(Course course) {
                    // A course with no session entry in courseSessions counts as not bookmarked,
                    // so the get on the next check never sees a missing key.
                    if (!courseSessions.containsKey(course.getHash()))
                        return false;

                    if (courseSessions.get(course.getHash()).getBookmarked())
                        return true;

                    return false;
                }
            }));
            // Without a query, filteredCourses gets a fresh copy rather than the allCourses list
            // object itself, so changes to one list do not show in the other.
            filteredCourses = StringUtils.isNotEmpty(query) ? search(query, allCourses) : new ArrayList<>(allCourses);
        }
    }

    public BookmarkedCoursesActivity() {
        selectedMenuItem = bookmarkedMenuItem;
    }

    @Override
    protected void initDataSource() {
        dataSource = new BookmarkedCoursesDataSource(
            listView,
            this,
            this
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emptyPanelView.setMessage("No bookmarked courses found");
    }

}
