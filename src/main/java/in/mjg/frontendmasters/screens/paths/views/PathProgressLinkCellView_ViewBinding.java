/*
 * Wires the two link views of a PathProgressLinkCellView to their layout ids, and clears them
 * again on unbind. It must be constructed after the cell's layout exists, because each required
 * lookup throws when its id is absent.
 */
package in.mjg.frontendmasters.screens.paths.views;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class PathProgressLinkCellView_ViewBinding implements Unbinder {
    private PathProgressLinkCellView target;

    @UiThread
    public PathProgressLinkCellView_ViewBinding(PathProgressLinkCellView target) {
        // The single-argument form searches the cell itself for the bound ids.
        this(target, target);
    }

    @UiThread
    public PathProgressLinkCellView_ViewBinding(PathProgressLinkCellView target, View source) {
        this.target = target;

        target.topVerticalLinkView = Utils.findRequiredView(source, R.id.topVerticalLinkView, "field 'topVerticalLinkView'");
        target.bottomVerticalLinkView = Utils.findRequiredView(source, R.id.bottomVerticalLinkView, "field 'bottomVerticalLinkView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        PathProgressLinkCellView target = this.target;
        // A second unbind finds the target already null and throws, so each binding can be cleared
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topVerticalLinkView = null;
        target.bottomVerticalLinkView = null;
    }
}
