/*
 * List cell that fills three labels from a Course: the first instructor's name, the publish date
 * and the description. ItemView holds the data map and inflates the layout passed from setupUI.
 * updateMainUi reads the Course under the "course" key, and the labels themselves are assigned by
 * CourseDescriptionCellView_ViewBinding.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.models.Course;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CourseDescriptionCellView extends ItemView {

	private static final String TAG = "CourseDescriptionCellView";

	@BindView(R.id.descriptionLabelView)
	public TextView descriptionLabelView;

	@BindView(R.id.dateLabelView)
	public TextView dateLabelView;

	@BindView(R.id.instructorLabelView)
	public TextView instructorLabelView;

	public CourseDescriptionCellView(Context context, SelectionDelegate selectionDelegate) {
		super(context, selectionDelegate);
	}

	@Override
	protected void setupUI(Context context) {
		super.setupUI(context, R.layout.view_course_description_cell);
	}

	@Override
	public void updateMainUi() {
		// Extract data
		Course course = (Course) data.get("course");

		// Format dates
		DateTimeFormatter formatter = DateTimeFormat.forPattern("dd MMM, yyyy");

		// Set labels
		if (course.getInstructors().size() > 0) {
			// Only the first instructor is shown; with an empty list the instructor label is left
			// unchanged.
			String name = course.getInstructors().get(0).getName();
			instructorLabelView.setText(name);
		}
		// getPublished is taken as seconds and multiplied into milliseconds for Joda, e.g. 90
		// becomes 90000 ms, then printed as day, short month and year.
		dateLabelView.setText(formatter.print(course.getPublished().longValue() * 1000L));
		descriptionLabelView.setText(course.getDescription());
	}
}
