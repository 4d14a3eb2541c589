/*
 * Shows every course through its own data source. When a search query is set, the list is the
 * search result. Otherwise it is a copy of all courses sorted newest first. The constructor marks
 * the all-courses menu item as selected, and initDataSource makes the activity both screen and
 * selection delegate of that data source.
 */
package in.mjg.frontendmasters.screens.courses;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import in.mjg.frontendmasters.common.interfaces.ScreenDataSourceDelegate;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.models.Course;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

public class AllCoursesActivity extends CoursesActivity implements ScreenDataSourceDelegate {
    private static final String TAG = "AllCoursesActivity";

    class AllCoursesDataSource extends CoursesDataSource {
        public AllCoursesDataSource(RecyclerView listView,
                                    ScreenDataSourceDelegate screenDataSourceDelegate,
                                    SelectionDelegate selectionDelegate
        ) {
            super(listView, screenDataSourceDelegate, selectionDelegate);
        }

        @Override
        protected void filter() {
            // When canShowData is false, filter returns before touching filteredCourses, so the
            // list already shown stays in place.
            if (!canShowData()) return;

            if (StringUtils.isNotEmpty(query)) {
                filteredCourses = search(query, allCourses);
            } else {
                // Sort by published date, newest first
                filteredCourses = new ArrayList<>(allCourses);
                // Sorting a fresh copy leaves allCourses in the order it was loaded, so a later
                // search still runs over the unsorted list.
                Collections.sort(filteredCourses, new Comparator<Course>() {
                    @Override
                    public int compare(Course o1, Course o2) {
                        // The arguments are compared in swapped order (o2 before o1) to reverse
                        // the natural order of the published values, so the later value sorts
                        // first.
                        return o2.getPublished().compareTo(o1.getPublished());
                    }
                });
            }
        }
    }

    public AllCoursesActivity() {
        selectedMenuItem = allCoursesMenuItem;
    }

    @Override
    protected void initDataSource() {
        dataSource = new AllCoursesDataSource(
            listView,
            this,
            this
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emptyPanelView.setMessage("No courses found");
    }
}
