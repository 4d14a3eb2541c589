/*
 * Downloads-list cell for a chapter heading that only shows the chapter's title. setupUI hands its
 * layout to ItemView, and updateMainUi reads the Chapter stored under the "chapter" key of the
 * data map into titleView.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.models.Chapter;

public class CourseDownloadsChapterCellView extends ItemView {

	private static final String TAG = "CourseDownloadsChapterCellView";

	@BindView(R.id.titleView)
	public TextView titleView;

	public CourseDownloadsChapterCellView(Context context, SelectionDelegate selectionDelegate) {
		super(context, selectionDelegate);
	}

	@Override
	protected void setupUI(Context context) {
		super.setupUI(context, R.layout.view_download_course_chapter_cell);
	}

	/**
	 * Requires a Chapter under "chapter"; a missing entry ends in a NullPointerException.
	 */
	@Override
	public void updateMainUi() {
		// Extract data
		Chapter chapter = (Chapter) data.get("chapter");

		// Set labels
		titleView.setText(chapter.getTitle());
	}
}
