/*
 * Looks up the image view and two text views of a PathSectionHeaderView by id, casting each to its
 * field's type, and releases them on unbind.
 */
package in.mjg.frontendmasters.screens.paths.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class PathSectionHeaderView_ViewBinding implements Unbinder {
    private PathSectionHeaderView target;

    @UiThread
    public PathSectionHeaderView_ViewBinding(PathSectionHeaderView target) {
        // Searches the header view's own children for the bound ids.
        this(target, target);
    }

    @UiThread
    public PathSectionHeaderView_ViewBinding(PathSectionHeaderView target, View source) {
        this.target = target;

        // A view with this id that is not an ImageView makes binding throw here, naming the field
        // in the message.
        target.sectionImageView = Utils.findRequiredViewAsType(source, R.id.sectionImageView, "field 'sectionImageView'", ImageView.class);
        target.nameLabelView = Utils.findRequiredViewAsType(source, R.id.nameLabelView, "field 'nameLabelView'", TextView.class);
        target.descriptionLabelView = Utils.findRequiredViewAsType(source, R.id.descriptionLabelView, "field 'descriptionLabelView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PathSectionHeaderView target = this.target;
        // A second unbind finds the target already null and throws, so each binding can be cleared
        // only once. The field is nulled before the views so that this check holds.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.sectionImageView = null;
        target.nameLabelView = null;
        target.descriptionLabelView = null;
    }
}
