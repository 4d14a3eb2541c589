/*
 * Wires a workshop cell view's fields to its child views and later clears them again. The
 * constructor looks up each child by resource id inside the source view, requires it to exist and
 * to have the expected type, and stores it on the target. unbind then nulls those same fields and
 * forgets the target, so it must come after construction and can run only once.
 */
package in.mjg.frontendmasters.screens.workshops.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class WorkshopsWorkshopCellView_ViewBinding implements Unbinder {
    private WorkshopsWorkshopCellView target;

    @UiThread
    public WorkshopsWorkshopCellView_ViewBinding(WorkshopsWorkshopCellView target) {
        // Uses the cell itself as the source, so all nine ids are searched within the cell's own
        // view hierarchy.
        this(target, target);
    }

    @UiThread
    public WorkshopsWorkshopCellView_ViewBinding(WorkshopsWorkshopCellView target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, if the id is missing or the view has another type.
        // rsvpWrapperView is kept as a plain View, so it is the one lookup with no type check.
        target.cardView = Utils.findRequiredViewAsType(source, R.id.cardView, "field 'cardView'", CardView.class);
        target.rsvpWrapperView = Utils.findRequiredView(source, R.id.rsvpWrapperView, "field 'rsvpWrapperView'");
        target.workshopImageView = Utils.findRequiredViewAsType(source, R.id.workshopImageView, "field 'workshopImageView'", ImageView.class);
        target.workshopTitleLabelView = Utils.findRequiredViewAsType(source, R.id.workshopTitleLabelView, "field 'workshopTitleLabelView'", TextView.class);
        target.instructorImageView = Utils.findRequiredViewAsType(source, R.id.instructorImageView, "field 'instructorImageView'", ImageView.class);
        target.instructorNameLabelView = Utils.findRequiredViewAsType(source, R.id.instructorNameLabelView, "field 'instructorNameLabelView'", TextView.class);
        target.instructorTaglineLabelView = Utils.findRequiredViewAsType(source, R.id.instructorTaglineLabelView, "field 'instructorTaglineLabelView'", TextView.class);
        target.dateLabelView = Utils.findRequiredViewAsType(source, R.id.dateLabelView, "field 'dateLabelView'", TextView.class);
        target.workshopDescriptionLabelView = Utils.findRequiredViewAsType(source, R.id.workshopDescriptionLabelView, "field 'workshopDescriptionLabelView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WorkshopsWorkshopCellView target = this.target;
        // A second call finds target already null and throws, so bindings can be cleared only
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        this.target = null;

        target.cardView = null;
        target.rsvpWrapperView = null;
        target.workshopImageView = null;
        target.workshopTitleLabelView = null;
        target.instructorImageView = null;
        target.instructorNameLabelView = null;
        target.instructorTaglineLabelView = null;
        target.dateLabelView = null;
        target.workshopDescriptionLabelView = null;
    }
}
