/*
 * Shows one course card inside a path: title, excerpt, the CC wrapper, a thumbnail, a
 * watched-progress bar and the first instructor. updateMainUi reads a Course under "course" and a
 * CourseSession under "courseSession" from the inherited data map. It writes to fields that
 * PathCourseInProgressCellView_ViewBinding finds in the layout named in setupUI.
 */
package in.mjg.frontendmasters.screens.paths.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.squareup.picasso.Picasso;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.models.Instructor;

public class PathCourseInProgressCellView extends ItemView {

    private static final String TAG = "PathCourseInProgressCellView";

    public PathCourseInProgressCellView(Context context, SelectionDelegate selectionDelegate) {
        super(context, selectionDelegate);
    }

    @BindView(R.id.courseImageView)
    public ImageView courseImageView;

    @BindView(R.id.ccWrapperView)
    public View ccWrapperView;

    @BindView(R.id.courseTitleLabelView)
    public TextView courseTitleLabelView;

    @BindView(R.id.instructorImageView)
    public ImageView instructorImageView;

    @BindView(R.id.instructorNameLabelView)
    public TextView instructorNameLabelView;

    @BindView(R.id.instructorTaglineLabelView)
    public TextView instructorTaglineLabelView;

    @BindView(R.id.courseExcerptLabelView)
    public TextView courseExcerptLabelView;

    @BindView(R.id.progressView)
    public ProgressBar progressView;

    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_path_course_in_progress_cell);
    }

    public void updateMainUi() {

        Course course = (Course) data.get("course");
        CourseSession courseSession = (CourseSession) data.get("courseSession");

        this.courseTitleLabelView.setText(course.getTitle());
        this.courseExcerptLabelView.setText(course.getExcerpt());

        // CC
        this.ccWrapperView.setVisibility(course.getHasCC() ? View.VISIBLE : View.GONE);

        // Course image
        String courseThumbnailURL = null;
        if (course.getThumbnail() != null && course.getThumbnail().length() > 0)  {
            courseThumbnailURL = course.getThumbnail();
        }
        // A null or empty thumbnail reaches Picasso as null. Picasso then loads nothing and shows
        // the placeholder, whereas an empty string path makes Picasso throw. The image is resized
        // to 375 by 375.
        Picasso.with(this.getContext()).load(courseThumbnailURL)
                .resize(375, 375)
                .placeholder(R.drawable.course_image_placeholder)
                .into(this.courseImageView);

        // The bar is reset to 0 first, so a missing session or missing percentage does not leave
        // an earlier value if the cell is updated again.
        this.progressView.setProgress(0);
        if (courseSession != null && courseSession.getPercentViewed() != null) {
            // The fraction is scaled by 100 and truncated by the int cast, so 0.456 becomes 45.
            this.progressView.setProgress((int)(courseSession.getPercentViewed() * 100));
        }

        // With no instructors the method ends here, and the instructor name, tagline and image are
        // left as they are.
        if (course.getInstructors().size() < 1) {
            return;
        }
        Instructor instructor = course.getInstructors().get(0);

        this.instructorNameLabelView.setText(instructor.getName());
        this.instructorTaglineLabelView.setText(instructor.getTagLine());

        // Instructor image
        String instructorImageURL = null;
        // This follows the same empty-to-null rule as the course thumbnail, but the instructor
        // image is not resized.
        if (instructor.getImageURL() != null && instructor.getImageURL().length() > 0)  {
            instructorImageURL = instructor.getImageURL();
        }
        Picasso.with(this.getContext()).load(instructorImageURL)
                .placeholder(R.drawable.course_image_placeholder)
                .into(this.instructorImageView);
    }

}
