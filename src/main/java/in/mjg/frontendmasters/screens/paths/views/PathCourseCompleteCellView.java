/*
 * Fills a completed-course cell inside a path from its "path" and "course" data entries: the
 * title, the first instructor, and a thumbnail with a placeholder. Its background, image overlay
 * and checkmark are all tinted. Core paths use the app's primary color for all three. Other paths
 * use the path's secondary color.
 */
package in.mjg.frontendmasters.screens.paths.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.squareup.picasso.Picasso;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.Instructor;
import in.mjg.frontendmasters.models.Path;

public class PathCourseCompleteCellView extends ItemView {

    @BindView(R.id.wrapperView)
    public View wrapperView;
    @BindView(R.id.courseImageView)
    public ImageView courseImageView;
    @BindView(R.id.courseImageOverlayView)
    public View courseImageOverlayView;
    @BindView(R.id.courseTitleLabelView)
    public TextView courseTitleLabelView;
    @BindView(R.id.instructorNameLabelView)
    public TextView instructorNameLabelView;
    @BindView(R.id.courseCheckmarkLabelView)
    public TextView courseCheckmarkLabelView;

    private static final String TAG = "PathCourseCompleteCellView";

    public PathCourseCompleteCellView(Context context, SelectionDelegate selectionDelegate) {
        super(context, selectionDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_path_course_complete_cell);
    }

    @Override
    public void updateMainUi() {
        Path path = (Path)this.data.get("path");
        Course course = (Course)this.data.get("course");

        this.courseTitleLabelView.setText(course.getTitle());

        // With no instructors, the instructor label is left unchanged. Otherwise only the first
        // instructor's name is shown.
        if(course.getInstructors().size() > 0) {
            Instructor instructor = course.getInstructors().get(0);
            this.instructorNameLabelView.setText(instructor.getName());
        }

        // An empty thumbnail is turned into null. Picasso rejects an empty path but treats null as
        // no image and shows the placeholder.
        String thumbnailUrl = (course.getThumbnail() == null || course.getThumbnail().length() <= 0) ? null : course.getThumbnail();

        Picasso.with(this.getContext())
                .load(thumbnailUrl)
                .resize(255, 255)
                .placeholder(R.drawable.course_image_placeholder)
                .into(this.courseImageView);

        // All three tinted views share one color, chosen only by the path type and not by
        // progress.
        if("core".equals(path.getType())) {
            this.wrapperView.setBackgroundColor(this.getResources().getColor(R.color.primary));
            this.courseImageOverlayView.setBackgroundColor(this.getResources().getColor(R.color.primary));
            this.courseCheckmarkLabelView.setTextColor(this.getResources().getColor(R.color.primary));
        }
        else {
            // The secondary color string is parsed once for each view; text that Color.parseColor
            // cannot read throws.
            this.wrapperView.setBackgroundColor(Color.parseColor(path.getSecondaryColor()));
            this.courseImageOverlayView.setBackgroundColor(Color.parseColor(path.getSecondaryColor()));
            this.courseCheckmarkLabelView.setTextColor(Color.parseColor(path.getSecondaryColor()));
        }
    }
}
