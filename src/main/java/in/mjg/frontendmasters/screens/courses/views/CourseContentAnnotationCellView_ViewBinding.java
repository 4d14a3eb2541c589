/*
 * Connects CourseContentAnnotationCellView to its layout. The constructor fills three label fields
 * and wires click listeners on the body label and the content layout to the cell's two tap
 * handlers. The clicked views are kept in this object so that unbind can detach their listeners
 * after the cell's fields have been nulled. A second unbind throws.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.views.MarkdownTextView;

public class CourseContentAnnotationCellView_ViewBinding implements Unbinder {
    private CourseContentAnnotationCellView target;

    private View contentLayoutView;
    private View bodyLabelView;

    @UiThread
    public CourseContentAnnotationCellView_ViewBinding(CourseContentAnnotationCellView target) {
        // The cell is its own source, so every lookup searches its own view tree.
        this(target, target);
    }

    @UiThread
    public CourseContentAnnotationCellView_ViewBinding(final CourseContentAnnotationCellView target, View source) {
        this.target = target;

        // The title and timestamp labels are only stored as fields; they get no click handling.
        target.titleLabelView = Utils.findRequiredViewAsType(source, R.id.titleLabelView, "field 'titleLabelView'", TextView.class);
        target.timestampLabelView = Utils.findRequiredViewAsType(source, R.id.timestampLabelView, "field 'timestampLabelView'", TextView.class);

        View view;

        // bodyLabelView is both a field and a click source, so it is found once and used for both.
        view = Utils.findRequiredView(source, R.id.bodyLabelView, "field 'bodyLabelView' and method 'handleBodyLabelTap'");
        // castView throws if the body view in the layout is not a MarkdownTextView.
        target.bodyLabelView = Utils.castView(view, R.id.bodyLabelView, "field 'bodyLabelView'", MarkdownTextView.class);
        bodyLabelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handleBodyLabelTap();
            }
        });

        // contentLayoutView is only a click source, and the cell has no field for it.
        view = Utils.findRequiredView(source, R.id.contentLayoutView, "method 'handleContentLayoutTap'");
        contentLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handleContentLayoutTap();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        CourseContentAnnotationCellView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared first, so a repeated unbind fails at the check above before touching
        // any views.
        this.target = null;

        target.titleLabelView = null;
        target.timestampLabelView = null;
        target.bodyLabelView = null;

        // Listeners are removed through the views stored here, because the cell's own references
        // were nulled just above.
        bodyLabelView.setOnClickListener(null);
        bodyLabelView = null;

        contentLayoutView.setOnClickListener(null);
        contentLayoutView = null;
    }
}
