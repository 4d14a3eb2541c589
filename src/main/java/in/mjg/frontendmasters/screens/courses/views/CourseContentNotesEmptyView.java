/*
 * Empty-state view for a course's notes section: it inflates the view_course_content_notes_empty
 * layout into itself and binds it with ButterKnife. The constructors only forward to
 * ScreenEmptyView, and setupUI is the override that supplies this layout.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.views.ScreenEmptyView;

public class CourseContentNotesEmptyView extends ScreenEmptyView {

	private static String TAG = "CourseContentNotesEmptyView";

	public CourseContentNotesEmptyView(Context context) {
        super(context);
    }

    public CourseContentNotesEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CourseContentNotesEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setupUI(Context context) {
        // With attachToRoot true the layout's views become children of this view and rootView is
        // this view itself, so the binding targets the same object.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_course_content_notes_empty, this, true);
        ButterKnife.bind(this, rootView);
    }
}
