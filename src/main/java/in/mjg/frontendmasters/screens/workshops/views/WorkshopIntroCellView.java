/*
 * Item view showing a workshop's image, title and date range, all read from the workshop in the
 * item data. updateMainUi sets the title and image and then calls updateWhenUi, which refreshes
 * only the date label.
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
import in.mjg.frontendmasters.models.Workshop;

public class WorkshopIntroCellView extends ItemView {

	private final static String TAG = "WorkshopIntroCellView";

	@BindView(R.id.workshopImageView)    	public ImageView 	workshopImageView;
	@BindView(R.id.workshopTitleLabelView)	public TextView 	workshopTitleLabelView;
	@BindView(R.id.dateLabelView)           public TextView 	dateLabelView;

	public WorkshopIntroCellView(Context context, SelectionDelegate selectionDelegate) {
		super(context, selectionDelegate);
	}

	@Override
	protected void setupUI(Context context) {
		super.setupUI(context, R.layout.view_workshop_intro_cell);
	}

	@Override
	public void updateMainUi() {
		Workshop workshop = (Workshop) this.data.get("workshop");
		this.workshopTitleLabelView.setText(workshop.getTitle());

		// An empty URL becomes null, and Picasso given a null path shows the placeholder without
		// making a request; loaded images are resized to 375 by 375 pixels.
		String imageUrlString = (workshop.getImageUrl() != null && workshop.getImageUrl().length() > 0) ? workshop.getImageUrl() : null;
		Picasso.with(this.getContext()).load(imageUrlString).resize(375, 375).placeholder(R.drawable.course_image_placeholder).into(this.workshopImageView);

		this.updateWhenUi();
	}

	public void updateWhenUi() {
		// Cleared first so that a workshop with no start date ends with an empty label.
		this.dateLabelView.setText(null);

		Workshop workshop = (Workshop) this.data.get("workshop");
		// Long.MAX_VALUE stands for a workshop without a start date
		if (workshop.getStartDate() == Long.MAX_VALUE) return;
		this.dateLabelView.setText(workshop.formattedDates());
	}

}
