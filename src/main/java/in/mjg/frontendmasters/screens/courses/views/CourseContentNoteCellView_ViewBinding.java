/*
 * Connects CourseContentNoteCellView to its layout. The constructor fills five fields and wires
 * four click sources to the cell's handlers: the content layout, the body label, and the edit and
 * delete buttons. The clicked views are kept here because the edit and delete buttons have no
 * field in the cell, and unbind needs all four to detach their listeners. A second unbind throws.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;

import in.mjg.frontendmasters.R;

public class CourseContentNoteCellView_ViewBinding implements Unbinder {
    private CourseContentNoteCellView target;

    private View contentLayoutView;
    private View bodyLabelView;
    private View editButtonView;
    private View deleteButtonView;

    @UiThread
    public CourseContentNoteCellView_ViewBinding(CourseContentNoteCellView target) {
        // The cell is its own source, so every lookup searches its own view tree.
        this(target, target);
    }

    @UiThread
    public CourseContentNoteCellView_ViewBinding(final CourseContentNoteCellView target, View source) {
        this.target = target;

        // The swipe layout is bound as a field only; its swipe listener is added by the cell's
        // setupUI.
        target.swipeLayoutView = Utils.findRequiredViewAsType(source, R.id.swipeLayoutView, "field 'swipeLayoutView'", SwipeLayout.class);
        // contentLayoutView is both a field and a click source; castView throws unless the view is
        // a ViewGroup.
        View view = Utils.findRequiredView(source, R.id.contentLayoutView, "field 'contentLayoutView' and method 'handleContentLayoutTap'");
        target.contentLayoutView = Utils.castView(view, R.id.contentLayoutView, "field 'contentLayoutView'", ViewGroup.class);
        contentLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handleContentLayoutTap();
            }
        });
        // The title and timestamp labels are fields with no click handling.
        target.titleLabelView = Utils.findRequiredViewAsType(source, R.id.titleLabelView, "field 'titleLabelView'", TextView.class);
        target.timestampLabelView = Utils.findRequiredViewAsType(source, R.id.timestampLabelView, "field 'timestampLabelView'", TextView.class);

        // The body label doubles as a click source and must be a TextView.
        view = Utils.findRequiredView(source, R.id.bodyLabelView, "field 'bodyLabelView' and method 'handleBodyLabelTap'");
        target.bodyLabelView = Utils.castView(view, R.id.bodyLabelView, "field 'bodyLabelView'", TextView.class);
        bodyLabelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handleBodyLabelTap();
            }
        });

        // The edit button has no field on the cell; it is only looked up to attach the tap
        // handler.
        view = Utils.findRequiredView(source, R.id.editButtonView, "method 'handleEditButtonTap'");
        editButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handleEditButtonTap();
            }
        });

        // The delete button is handled the same way as edit: click only, no field.
        view = Utils.findRequiredView(source, R.id.deleteButtonView, "method 'handleDeleteButtonTap'");
        deleteButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handleDeleteButtonTap();
            }
        });
    }

    /**
     * A subclass overriding unbind must call this version so that the fields and listeners here
     * are still released.
     */
    @CallSuper
    @Override
    public void unbind() {
        CourseContentNoteCellView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before any views are touched, so a repeated unbind fails at the check
        // above.
        this.target = null;

        // All five fields on the cell are nulled, and the listeners are removed below through the
        // references held here.
        target.swipeLayoutView = null;
        target.contentLayoutView = null;
        target.titleLabelView = null;
        target.timestampLabelView = null;
        target.bodyLabelView = null;

        // Each of the four click sources has its listener detached and its reference dropped,
        // including the two buttons the cell never held.
        contentLayoutView.setOnClickListener(null);
        contentLayoutView = null;
        bodyLabelView.setOnClickListener(null);
        bodyLabelView = null;
        editButtonView.setOnClickListener(null);
        editButtonView = null;
        deleteButtonView.setOnClickListener(null);
        deleteButtonView = null;
    }
}
