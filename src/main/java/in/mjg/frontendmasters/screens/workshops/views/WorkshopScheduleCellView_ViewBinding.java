/*
 * Ties the schedule cell's overview and schedule labels to the TextViews with those ids in a
 * source view, and releases them on unbind. Both lookups happen once at construction and fail if a
 * view is absent. After unbind the cell holds neither label.
 */
package in.mjg.frontendmasters.screens.workshops.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class WorkshopScheduleCellView_ViewBinding implements Unbinder {
    private WorkshopScheduleCellView target;

    @UiThread
    public WorkshopScheduleCellView_ViewBinding(WorkshopScheduleCellView target) {
        this(target, target);
    }

    @UiThread
    public WorkshopScheduleCellView_ViewBinding(WorkshopScheduleCellView target, View source) {
        this.target = target;

        target.overviewLabelView = Utils.findRequiredViewAsType(source, R.id.overviewLabelView, "field 'overviewLabelView'", TextView.class);
        target.scheduleLabelView = Utils.findRequiredViewAsType(source, R.id.scheduleLabelView, "field 'scheduleLabelView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WorkshopScheduleCellView target = this.target;
        // Clearing target before the fields makes any later unbind on this binding throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.overviewLabelView = null;
        target.scheduleLabelView = null;
    }
}
