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

public class TrialCoursesActivity extends CoursesActivity implements ScreenDataSourceDelegate  {
    private static final String TAG = "TrialCoursesActivity";

    public TrialCoursesActivity() {
        selectedMenuItem = trialMenuItem;
    }

    @Override
    protected void initDataSource() {
        dataSource = new TrialCoursesDataSource(listView, this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emptyPanelView.setMessage("No trial courses found");
    }

    class TrialCoursesDataSource extends CoursesDataSource {
        public TrialCoursesDataSource(RecyclerView recyclerView, ScreenDataSourceDelegate dataSourceDelegate, SelectionDelegate selectionDelegate) {
            super(recyclerView, dataSourceDelegate, selectionDelegate);
        }

        @Override
        protected void filter() {
            // Leaves both lists untouched while the base class reports that data can't be shown.
            if (!canShowData()) return;

            allCourses = new ArrayList<>(Collections2.filter(allCourses, new Predicate<Course>() {
                @Override
                public boolean apply(Course course) {
                    return course.isCurrentlyOnTrial();
                }
            }));

            if (StringUtils.isNotEmpty(query)) {
                filteredCourses = search(query, allCourses);
            } else {
                // No sort is applied here, so courses keep the order they had in allCourses.
                filteredCourses = new ArrayList<>(allCourses);
            }
        }
    }
}
