/*
 * Shows the empty state for the course annotations list. It only inflates its layout into itself
 * and binds it, and it declares no fields or click handlers of its own.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.views.ScreenEmptyView;

public class CourseContentAnnotationsEmptyView extends ScreenEmptyView {

    private static String TAG = "CourseContentAnnotationsEmptyView";

    public CourseContentAnnotationsEmptyView(Context context) {
        super(context);
    }

    public CourseContentAnnotationsEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CourseContentAnnotationsEmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setupUI(Context context) {
        // Passing attachToRoot as true makes the inflated layout a child of this view.
        View view = LayoutInflater.from(context).inflate(R.layout.view_course_content_annotations_empty,
            this,
            true);
        ButterKnife.bind(this, view);
    }

}
