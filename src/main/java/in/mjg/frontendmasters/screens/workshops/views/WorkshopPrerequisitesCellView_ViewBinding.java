/*
 * Ties a WorkshopPrerequisitesCellView's two label fields to the TextViews with matching ids
 * inside a source view, and clears them again. The constructor looks both up once and fails if
 * either id is missing or is not a TextView. unbind nulls both fields and may be called only once
 * per binding.
 */
package in.mjg.frontendmasters.screens.workshops.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class WorkshopPrerequisitesCellView_ViewBinding implements Unbinder {
    private WorkshopPrerequisitesCellView target;

    @UiThread
    public WorkshopPrerequisitesCellView_ViewBinding(WorkshopPrerequisitesCellView target) {
        // The cell itself is the view searched for its labels.
        this(target, target);
    }

    @UiThread
    public WorkshopPrerequisitesCellView_ViewBinding(WorkshopPrerequisitesCellView target, View source) {
        this.target = target;

        target.overviewLabelView = Utils.findRequiredViewAsType(source, R.id.overviewLabelView, "field 'overviewLabelView'", TextView.class);
        target.prerequisitesLabelView = Utils.findRequiredViewAsType(source, R.id.prerequisitesLabelView, "field 'prerequisitesLabelView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WorkshopPrerequisitesCellView target = this.target;
        // A second unbind fails here because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.overviewLabelView = null;
        target.prerequisitesLabelView = null;
    }
}
