/*
 * Binds and releases the subtitle cell's single label. The constructor finds the TextView with id
 * textLabelView in the source view, and unbind sets the field back to null.
 */
package in.mjg.frontendmasters.screens.workshops.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class WorkshopSubtitleCellView_ViewBinding implements Unbinder {
    private WorkshopSubtitleCellView target;

    @UiThread
    public WorkshopSubtitleCellView_ViewBinding(WorkshopSubtitleCellView target) {
        // With one argument the cell is its own source view.
        this(target, target);
    }

    @UiThread
    public WorkshopSubtitleCellView_ViewBinding(WorkshopSubtitleCellView target, View source) {
        this.target = target;

        target.textLabelView = Utils.findRequiredViewAsType(source, R.id.textLabelView, "field 'textLabelView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WorkshopSubtitleCellView target = this.target;
        // Only the first unbind succeeds; later calls throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textLabelView = null;
    }
}
