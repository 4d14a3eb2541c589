/*
 * Downloads-list cell for a whole course: it shows the course title and offers watch, download and
 * remove buttons, each present as an icon and a text version. Every tap handler reads an action
 * map from the cell's data under "tap", "download" or "remove". It forwards that map's "action",
 * "type" and "value" strings unchanged to the selection delegate, so whatever fills the data
 * decides what each button does.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.models.Course;

import java.util.Map;

public class CourseDownloadsCourseCellView extends ItemView {

	private static final String TAG = "CourseDownloadsCourseCellView";

	@BindView(R.id.titleView)
	public TextView titleView;

	public CourseDownloadsCourseCellView(Context context, SelectionDelegate selectionDelegate) {
		super(context, selectionDelegate);
	}

	/**
	 * Constructor taking attributes instead of a SelectionDelegate.
	 */
	public CourseDownloadsCourseCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void setupUI(Context context) {
		super.setupUI(context, R.layout.view_download_course_course_cell);
	}

	@Override
	public void updateMainUi() {
		// Extract data
		Course course = (Course) data.get("course");

		// Set labels
		titleView.setText(course.getTitle());
	}

	/**
	 * Needs a Map under "tap" whose three entries are Strings; a missing map throws
	 * NullPointerException and a non-String value throws ClassCastException.
	 */
	@OnClick(R.id.watchIconButtonView)
	public void watchIconTapped(Button watchButtonView) {
		Map actionData = (Map) data.get("tap");
		notifySelectionDelegate((String) actionData.get("action"), (String) actionData.get("type"), (String) actionData.get("value"));
	}

	/**
	 * Reads the same "tap" map as the watch icon, so both watch buttons send the same action.
	 */
	@OnClick(R.id.watchTextButtonView)
	public void watchTextTapped(Button watchButtonView) {
		Map actionData = (Map) data.get("tap");
		notifySelectionDelegate((String) actionData.get("action"), (String) actionData.get("type"), (String) actionData.get("value"));
	}

	/**
	 * Both download buttons forward the "download" map with the same String casts.
	 */
	@OnClick(R.id.downloadIconButtonView)
	public void downloadIconTapped(Button downloadButtonView) {
		Map actionData = (Map) data.get("download");
		notifySelectionDelegate((String) actionData.get("action"), (String) actionData.get("type"), (String) actionData.get("value"));
	}

	@OnClick(R.id.downloadTextButtonView)
	public void downloadTextTapped(Button downloadButtonView) {
		Map actionData = (Map) data.get("download");
		notifySelectionDelegate((String) actionData.get("action"), (String) actionData.get("type"), (String) actionData.get("value"));
	}

	/**
	 * Both remove buttons forward the "remove" map with the same String casts.
	 */
	@OnClick(R.id.removeIconButtonView)
	public void removeIconTapped(Button removeButtonView) {
		Map actionData = (Map) data.get("remove");
		notifySelectionDelegate((String) actionData.get("action"), (String) actionData.get("type"), (String) actionData.get("value"));
	}

	@OnClick(R.id.removeTextButtonView)
	public void removeTextTapped(Button removeButtonView) {
		Map actionData = (Map) data.get("remove");
		notifySelectionDelegate((String) actionData.get("action"), (String) actionData.get("type"), (String) actionData.get("value"));
	}
}
