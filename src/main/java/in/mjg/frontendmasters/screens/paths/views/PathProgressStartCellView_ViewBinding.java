/*
 * Binds the square and link views of a PathProgressStartCellView by id when constructed, and sets
 * them to null on unbind. After that, the view fields can't be used.
 */
package in.mjg.frontendmasters.screens.paths.views;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class PathProgressStartCellView_ViewBinding implements Unbinder {
    private PathProgressStartCellView target;

    @UiThread
    public PathProgressStartCellView_ViewBinding(PathProgressStartCellView target) {
        this(target, target);
    }

    @UiThread
    public PathProgressStartCellView_ViewBinding(PathProgressStartCellView target, View source) {
        this.target = target;

        // This lookup also checks the type, so a view with this id that is not a HollowSquareView
        // fails at binding time instead of at first use.
        target.squareView = Utils.findRequiredViewAsType(source, R.id.squareView, "field 'squareView'", HollowSquareView.class);
        target.verticalLinkView = Utils.findRequiredView(source, R.id.verticalLinkView, "field 'verticalLinkView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        PathProgressStartCellView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is nulled before the views are released, so a repeated unbind hits the check
        // above and throws.
        this.target = null;

        target.squareView = null;
        target.verticalLinkView = null;
    }
}
