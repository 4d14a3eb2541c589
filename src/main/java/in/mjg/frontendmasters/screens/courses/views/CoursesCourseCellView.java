/*
 * Fills one course cell from the data map: it reads a Course and an optional CourseSession, writes
 * the title, publish date, excerpt and captions badge, loads the course thumbnail and the first
 * instructor's photo with Picasso, and sets a progress bar from the share viewed. The views are
 * attached through CoursesCourseCellView_ViewBinding, and updateMainUi rewrites all nine views on
 * each call, so the same cell can be shown again for another course.
 */
package in.mjg.frontendmasters.screens.courses.views;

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

import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@SuppressWarnings("WeakerAccess")
public class CoursesCourseCellView extends ItemView {

    private static final String TAG = "CoursesCourseCellView";

    /**
     * Public so the binding class can assign them directly; they are null after unbind.
     */
    @BindView(R.id.courseImageView) public ImageView courseImageView;
    @BindView(R.id.ccWrapperView) public View ccWrapperView;
    @BindView(R.id.courseTitleLabelView) public TextView courseTitleLabelView;
    @BindView(R.id.instructorImageView) public ImageView instructorImageView;
    @BindView(R.id.instructorNameLabelView) public TextView instructorNameLabelView;
    @BindView(R.id.instructorTaglineLabelView) public TextView instructorTaglineLabelView;
    @BindView(R.id.dateLabelView) public TextView dateLabelView;
    @BindView(R.id.courseExcerptLabelView) public TextView courseExcerptLabelView;
    @BindView(R.id.progressView) public ProgressBar progressView;

    public CoursesCourseCellView(Context context, SelectionDelegate selectionDelegate) {
        super(context, selectionDelegate);
    }

    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_courses_course_cell);
    }


    //
    // Content
    //


    @Override
    public void updateMainUi() {
        List<Instructor>  instructors = null;
        // The data map must hold a Course under "course"; "courseSession" may be absent, which
        // leaves progress at zero.
        CourseSession courseSession = (CourseSession) data.get("courseSession");
        Course course = (Course) data.get("course");
        // Prints a two-digit day, an abbreviated month name and a four-digit year.
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("dd MMM, yyyy");

        // GONE, unlike INVISIBLE, also frees the badge's space in the layout.
        ccWrapperView.setVisibility(course.getHasCC() ? View.VISIBLE : View.GONE);
        courseTitleLabelView.setText(course.getTitle());
        // published is in seconds, the formatter expects milliseconds
        dateLabelView.setText(dateTimeFormatter.print(course.getPublished() * 1000L));
        courseExcerptLabelView.setText(course.getExcerpt());

        String thumbnail = null;
        // Null and empty thumbnails both become null, because Picasso rejects an empty path with
        // an exception but treats null as no image and shows the placeholder.
        if ((course.getThumbnail() != null) && (course.getThumbnail().length() > 0)) {
            thumbnail = course.getThumbnail();
        }
        // The image is decoded at 375 by 375 pixels, and the placeholder shows while it loads.
        Picasso.with(getContext())
            .load(thumbnail)
            .resize(375, 375)
            .placeholder(R.drawable.course_image_placeholder)
            .into(courseImageView);

        // Reset first so that redrawing the cell for a course with no session or no percentage
        // does not keep the previous value.
        progressView.setProgress(0);
        if ((courseSession != null) && (courseSession.getPercentViewed() != null)) {
            // The share is scaled by 100 and truncated, so 0.456 becomes 45.6 and then 45.
            progressView.setProgress((int) (courseSession.getPercentViewed() * 100));
        }

        instructors = course.getInstructors();
        // getInstructors() must not be null. With no instructors, the instructor views are emptied.
        if (instructors.size() < 1) {
            instructorNameLabelView.setText(null);
            instructorTaglineLabelView.setText(null);
            // A null path cancels any pending load into this ImageView and shows the placeholder,
            // so an earlier instructor's photo cannot appear.
            Picasso.with(getContext()).load((String) null).placeholder(R.drawable.course_image_placeholder).into(instructorImageView);
            return;
        }
        // Only the first instructor is shown, however many the course lists.
        Instructor instructor = instructors.get(0);
        instructorNameLabelView.setText(instructor.getName());
        instructorTaglineLabelView.setText(instructor.getTagLine());

        thumbnail = null;
        if ((instructor.getImageURL() != null) && (instructor.getImageURL().length() > 0))
            thumbnail = instructor.getImageURL();
        // Unlike the course image, this one is not resized.
        Picasso.with(getContext())
            .load(thumbnail)
            .placeholder(R.drawable.course_image_placeholder)
            .into(instructorImageView);
    }

}
