/*
 * Fills and clears the summary cell's textLabelView field. Construction finds the required
 * TextView by id in the source view, and unbind drops the reference so the cell no longer holds
 * it.
 */
package in.mjg.frontendmasters.screens.workshops.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class WorkshopSummaryCellView_ViewBinding implements Unbinder {
    private WorkshopSummaryCellView target;

    @UiThread
    public WorkshopSummaryCellView_ViewBinding(WorkshopSummaryCellView target) {
        this(target, target);
    }

    @UiThread
    public WorkshopSummaryCellView_ViewBinding(WorkshopSummaryCellView target, View source) {
        this.target = target;

        // Fails at construction if the source has no view with this id or that view is not a
        // TextView.
        target.textLabelView = Utils.findRequiredViewAsType(source, R.id.textLabelView, "field 'textLabelView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WorkshopSummaryCellView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textLabelView = null;
    }
}
