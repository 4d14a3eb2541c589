/*
 * Binds the takeaways cell's one label to the TextView with id textLabelView in a source view. The
 * label is nulled again on unbind, which throws on any call after the first.
 */
package in.mjg.frontendmasters.screens.workshops.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class WorkshopTakeawaysCellView_ViewBinding implements Unbinder {
    private WorkshopTakeawaysCellView target;

    @UiThread
    public WorkshopTakeawaysCellView_ViewBinding(WorkshopTakeawaysCellView target) {
        // Passing the cell twice makes it both the target and the view searched.
        this(target, target);
    }

    @UiThread
    public WorkshopTakeawaysCellView_ViewBinding(WorkshopTakeawaysCellView target, View source) {
        this.target = target;

        target.textLabelView = Utils.findRequiredViewAsType(source, R.id.textLabelView, "field 'textLabelView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WorkshopTakeawaysCellView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared first, so a repeated unbind hits the check above.
        this.target = null;

        target.textLabelView = null;
    }
}
