package in.mjg.frontendmasters.screens.courses;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import in.mjg.frontendmasters.common.interfaces.ScreenDataSourceDelegate;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.models.Course;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

public class PopularCoursesActivity extends CoursesActivity implements ScreenDataSourceDelegate {
    private static final String TAG = "PopularCoursesActivity";

    public PopularCoursesActivity() {
        selectedMenuItem = popularMenuItem;
    }

    @Override
    protected void initDataSource() {
        dataSource = new PopularCoursesDataSource(listView, this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emptyPanelView.setMessage("No popular courses found");
    }

    class PopularCoursesDataSource extends CoursesDataSource {
        public PopularCoursesDataSource(RecyclerView recyclerView, ScreenDataSourceDelegate dataSourceDelegate, SelectionDelegate selectionDelegate) {
            super(recyclerView, dataSourceDelegate, selectionDelegate);
        }

        @Override
        protected void filter() {
            if (!canShowData()) return;

            Collection<Course> coursesCollection = Collections2.filter(allCourses, new Predicate<Course>() {
                @Override
                public boolean apply(Course course) {
                    // Courses with a popularity of zero or below are dropped.
                    return course.getPopularity() > 0 ;
                }
            });
            allCourses = new ArrayList<>(coursesCollection);

            // The order is ascending, so values 1, 9, 5 become 1, 5, 9. The cut below then keeps
            // the lowest positive values.
            Collections.sort(allCourses, new Comparator<Course>() {
                @Override
                public int compare(Course course, Course course2) {
                    return course.getPopularity().compareTo(course2.getPopularity());
                }
            });

            if (allCourses.size() > 20) {
                // subList returns a view backed by the sorted list. With 25 courses, only indices
                // 0 to 19 remain.
                allCourses = allCourses.subList(0, 20);
            }

            // With a query, results come from search() over the capped list. Without one, a copy
            // is sorted again by the same ascending comparator.
            if (StringUtils.isNotEmpty(query)) {
                filteredCourses = search(query, allCourses);
            } else {
                filteredCourses = new ArrayList<>(allCourses);

                Collections.sort(filteredCourses, new Comparator<Course>() {
                    @Override
                    public int compare(Course course, Course course2) {
                        return course.getPopularity().compareTo(course2.getPopularity());
                    }
                });
            }
        }
    }
}
