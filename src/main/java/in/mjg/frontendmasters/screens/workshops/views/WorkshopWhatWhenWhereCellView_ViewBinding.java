/*
 * Connects the what, when and where labels of WorkshopWhatWhenWhereCellView to the TextViews with
 * the same ids inside a source view, and detaches them again. The three lookups run in order at
 * construction, and the first missing or wrongly typed view stops the rest. unbind nulls all three
 * fields and works only once.
 */
package in.mjg.frontendmasters.screens.workshops.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class WorkshopWhatWhenWhereCellView_ViewBinding implements Unbinder {
    private WorkshopWhatWhenWhereCellView target;

    @UiThread
    public WorkshopWhatWhenWhereCellView_ViewBinding(WorkshopWhatWhenWhereCellView target) {
        this(target, target);
    }

    @UiThread
    public WorkshopWhatWhenWhereCellView_ViewBinding(WorkshopWhatWhenWhereCellView target, View source) {
        this.target = target;

        target.whatLabelView = Utils.findRequiredViewAsType(source, R.id.whatLabelView, "field 'whatLabelView'", TextView.class);
        target.whenLabelView = Utils.findRequiredViewAsType(source, R.id.whenLabelView, "field 'whenLabelView'", TextView.class);
        target.whereLabelView = Utils.findRequiredViewAsType(source, R.id.whereLabelView, "field 'whereLabelView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WorkshopWhatWhenWhereCellView target = this.target;
        // A repeat unbind throws because target was set to null on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.whatLabelView = null;
        target.whenLabelView = null;
        target.whereLabelView = null;
    }
}
