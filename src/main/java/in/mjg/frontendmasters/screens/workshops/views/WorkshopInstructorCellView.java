/*
 * Item view for a workshop's first instructor, showing that instructor's photo, name and markdown
 * bio; updateMainUi reads the workshop from the item data and fills the three views from it.
 */
package in.mjg.frontendmasters.screens.workshops.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.squareup.picasso.Picasso;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.common.views.MarkdownTextView;
import in.mjg.frontendmasters.models.Instructor;
import in.mjg.frontendmasters.models.Workshop;

import org.apache.commons.lang3.StringUtils;

public class WorkshopInstructorCellView extends ItemView {

	private final static String TAG = "WorkshopInstructorCellView";

	@BindView(R.id.instructorImageView)         	public ImageView		instructorImageView;
	@BindView(R.id.nameLabelView)               	public TextView 		nameLabelView;
	@BindView(R.id.bioLabelView)                	public MarkdownTextView 	bioLabelView;

	public WorkshopInstructorCellView(Context context, SelectionDelegate selectionDelegate) {
		super(context, selectionDelegate);
	}

	@Override
	protected void setupUI(Context context) {
		super.setupUI(context, R.layout.view_workshop_instructor_cell);
	}

	@Override
	public void updateMainUi() {
		// The reset comes first so that a workshop without instructors shows the placeholder and
		// empty text instead of earlier content.
		this.instructorImageView.setImageResource(R.drawable.course_image_placeholder);
		this.nameLabelView.setText(null);
		this.bioLabelView.setMarkdownText(null);

		Workshop workshop = (Workshop) this.data.get("workshop");
		// Only the first instructor is shown; an empty list gives null and ends the update here.
		Instructor instructor = workshop.getInstructors().size() > 0 ? workshop.getInstructors().get(0) : null;
		if (instructor == null) return;

		this.nameLabelView.setText(instructor.getName());
		this.bioLabelView.setMarkdownText(instructor.getBio());

		String urlString = instructor.getImageURL();
		// A null, empty or whitespace-only URL skips loading and keeps the placeholder set above;
		// otherwise Picasso shows that placeholder until the image arrives.
		if (StringUtils.isNotBlank(urlString)) Picasso.with(getContext()).load(urlString).placeholder(R.drawable.course_image_placeholder).into(this.instructorImageView);
	}

}
