/*
 * Shows one course in the home carousel: its title, and its thumbnail loaded with Picasso.
 */
package in.mjg.frontendmasters.screens.home.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.squareup.picasso.Picasso;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.models.Course;

public class HomeCoursesCourseCellView extends ItemView {

    private static final String TAG = "HomeCoursesCourseCellView";

    @BindView(R.id.courseImageView) public ImageView courseImageView;
    @BindView(R.id.titleLabelView) public TextView titleLabelView;

    public HomeCoursesCourseCellView(Context context, SelectionDelegate selectionDelegate) {
        super(context, selectionDelegate);
    }

    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_home_courses_course_cell);
    }


    //
    // Content
    //


    @Override
    public void updateMainUi() {
        // "course" must be present in the data map.
        Course course = (Course)data.get("course");

        // The image is decoded at 510 by 510 pixels, with no placeholder set.
        Picasso.with(getContext())
            .load(course.getThumbnail())
            .resize(510, 510)
            .into(courseImageView);
        titleLabelView.setText(course.getTitle());
    }
}
