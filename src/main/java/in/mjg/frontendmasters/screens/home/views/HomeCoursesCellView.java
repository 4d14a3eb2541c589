/*
 * Carousel cell that turns the "courses" list in its data into one section of rows. Each row is
 * shown by HomeCoursesCourseCellView and carries a tap map that asks to view the course by its
 * hash.
 */
package in.mjg.frontendmasters.screens.home.views;

import android.content.Context;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.models.Course;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeCoursesCellView extends HomeCarouselCellView implements SelectionDelegate {

    private static final String TAG = "HomeCoursesCellView";

    public HomeCoursesCellView(Context context, SelectionDelegate selectionDelegate) {
        super(context, selectionDelegate);
    }

    protected void generateViewModel() {
        // A null list fails at the loop, and an empty one gives a carousel with no rows.
        final List<Course> courses = (List<Course>)data.get("courses");

        List<Map<String, Object>> rows = new ArrayList<>();

        for (final Course course : courses) {
            // Double-brace maps are anonymous HashMap subclasses that hold a reference to this
            // view and the course.
            Map<String, Object> row = new HashMap<String, Object>() {{
                put("type", HomeCoursesCourseCellView.class);
                put("course", course);
                put("tap", new HashMap<String, Object>() {{
                    put("action", "view");
                    put("type", "course");
                    put("value", course.getHash());
                }});
            }};
            rows.add(row);
        }

        sections = new ArrayList<>();
        sections.add(new HashMap<String, Object>() {{
            put("rows", rows);
        }});

        // Types must be registered before notifyDataSetChanged, or getItemViewType would find no
        // index.
        extractViewTypes();
        adapter.notifyDataSetChanged();
        // Resets the carousel to its first course whenever the data is refreshed.
        listView.scrollToPosition(0);
    }


    //
    // Content
    //


    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_home_courses_cell);
    }

    @Override
    public void updateMainUi() {
        String title = (String)data.get("title");
        titleLabelView.setText(title);

        generateViewModel();
    }
}
