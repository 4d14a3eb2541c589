/*
 * Binds CourseChapterCellView's single titleView field to its layout and clears it again in
 * unbind. The binding keeps the target only until unbind, so unbinding twice throws.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class CourseChapterCellView_ViewBinding implements Unbinder {
    private CourseChapterCellView target;

    @UiThread
    public CourseChapterCellView_ViewBinding(CourseChapterCellView target) {
        // Using the cell as its own source means titleView is looked up in the cell's own view
        // tree.
        this(target, target);
    }

    @UiThread
    public CourseChapterCellView_ViewBinding(CourseChapterCellView target, View source) {
        this.target = target;

        // Throws if the id is missing or if the view found is not a TextView.
        target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TextView.class);
    }

    /**
     * A subclass that overrides unbind must call this version so that titleView is still cleared.
     */
    @CallSuper
    @Override
    public void unbind() {
        CourseChapterCellView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleView = null;
    }
}
