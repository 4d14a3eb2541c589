/*
 * A list cell that shows one chapter's title. ItemView.setupUI inflates the given layout and binds
 * titleView, and updateMainUi reads the Chapter from the inherited data map under the key
 * "chapter".
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.models.Chapter;

public class CourseChapterCellView extends ItemView {

    private final static String TAG = "CourseChapterCellView";

    @BindView(R.id.titleView)
    public TextView titleView;

    public CourseChapterCellView(Context context, SelectionDelegate selectionDelegate) {
        super(context, selectionDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_course_chapter_cell);
    }

    @Override
    public void updateMainUi() {
        // The data map must hold a Chapter under "chapter": any other type fails the cast, and a
        // missing entry makes the next line throw.
        Chapter chapter = (Chapter) this.data.get("chapter");

        // configure UI
        this.titleView.setText(chapter.getTitle());
    }

}
