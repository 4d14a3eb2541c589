/*
 * Fills a course cell from the data map: the course title, captions badge and thumbnail, progress
 * from the course session, and the first instructor's name, tagline and photo. Its one button
 * forwards the row's "tap" action, type and value to the selection delegate, so the row's data
 * decides what a tap does.
 */
package in.mjg.frontendmasters.screens.home.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.models.Instructor;

import java.util.List;
import java.util.Map;

public class HomeContinueCellView extends ItemView {

    private static final String TAG = "HomeContinueCellView";

    @BindView(R.id.courseImageView) public ImageView courseImageView;
    @BindView(R.id.ccWrapperView) public View ccWrapperView;
    @BindView(R.id.courseTitleLabelView) public TextView courseTitleLabelView;
    @BindView(R.id.instructorImageView) public ImageView instructorImageView;
    @BindView(R.id.instructorNameLabelView) public TextView instructorNameLabelView;
    @BindView(R.id.instructorTaglineLabelView) public TextView instructorTaglineLabelView;
    @BindView(R.id.progressView) public ProgressBar progressView;

    public HomeContinueCellView(Context context, SelectionDelegate selectionDelegate) {
        super(context, selectionDelegate);
    }

    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_home_continue_cell);
    }


    //
    // TABS
    //


    @OnClick(R.id.continueButtonView)
    public void handleContinueButtonTap(Button button) {
        // The row may omit "tap", and then the button does nothing.
        Map<String, String> tapMap = (Map<String, String>)data.get("tap");
        if (tapMap == null) return;
        // Missing keys reach the delegate as null.
        notifySelectionDelegate(tapMap.get("action"), tapMap.get("type"), tapMap.get("value"));
    }


    //
    // Content
    //


    @Override
    public void updateMainUi() {
        List<Instructor>  instructors = null;
        // "course" is required; "courseSession" may be absent, which leaves progress at zero.
        CourseSession courseSession = (CourseSession) data.get("courseSession");
        Course course = (Course) data.get("course");

        courseTitleLabelView.setText(course.getTitle());
        // GONE also frees the badge's space in the layout.
        ccWrapperView.setVisibility(course.getHasCC() ? View.VISIBLE : View.GONE);

        String thumbnail = null;
        // Empty and null both become null, since Picasso throws on an empty path but shows the
        // placeholder for null.
        if ((course.getThumbnail() != null) && (course.getThumbnail().length() > 0)) {
            thumbnail = course.getThumbnail();
        }
        // The image is decoded at 375 by 375 pixels.
        Picasso.with(getContext())
            .load(thumbnail)
            .resize(375, 375)
            .placeholder(R.drawable.course_image_placeholder)
            .into(courseImageView);

        // Reset first so that redrawing this cell for a course without a percentage does not keep
        // the old value.
        progressView.setProgress(0);
        if ((courseSession != null) && (courseSession.getPercentViewed() != null)) {
            // 0.456 scales to 45.6 and truncates to 45.
            progressView.setProgress((int) (courseSession.getPercentViewed() * 100));
        }

        // getInstructors() must not be null.
        instructors = course.getInstructors();
        // With no instructors, the instructor name, tagline and image are emptied.
        if (instructors.size() < 1) {
            instructorNameLabelView.setText(null);
            instructorTaglineLabelView.setText(null);
            // A null path cancels any pending load into the view and shows the placeholder.
            Picasso.with(getContext()).load((String) null).placeholder(R.drawable.course_image_placeholder).into(instructorImageView);
            return;
        }
        // Only the first instructor is shown.
        Instructor instructor = instructors.get(0);
        instructorNameLabelView.setText(instructor.getName());
        instructorTaglineLabelView.setText(instructor.getTagLine());

        thumbnail = null;
        if ((instructor.getImageURL() != null) && (instructor.getImageURL().length() > 0))
            thumbnail = instructor.getImageURL();
        Picasso.with(getContext())
            .load(thumbnail)
            .placeholder(R.drawable.course_image_placeholder)
            .into(instructorImageView);
    }

}
