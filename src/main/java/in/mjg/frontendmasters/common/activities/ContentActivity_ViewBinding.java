/*
 * Binds the panel views of a ContentActivity from a root view with ButterKnife's lookup helpers,
 * and clears them again on unbind. The one-argument constructor looks views up from the activity
 * window's decor view, and the two-argument constructor fills the activity's fields. unbind may
 * run only once per binding.
 */
package in.mjg.frontendmasters.common.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.views.ScreenEmptyView;
import in.mjg.frontendmasters.common.views.ScreenErrorView;
import in.mjg.frontendmasters.common.views.ScreenLoadingView;
import in.mjg.frontendmasters.screens.workshops.views.WorkshopMiniPlayerView;

public class ContentActivity_ViewBinding implements Unbinder {

    private ContentActivity target;

    @UiThread
    public ContentActivity_ViewBinding(ContentActivity target) {
        // Looks views up from the window's decor view, so the activity's layout must already be
        // set, or the required lookups below find nothing.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ContentActivity_ViewBinding(ContentActivity target, View source) {
        this.target = target;

        // The toolbar and the mini player are optional and stay null when the layout lacks them.
        // The other four views are required, and a missing one makes ButterKnife's lookup throw.
        target.toolbarView = Utils.findOptionalViewAsType(source, R.id.toolbarView, "field 'toolbarView'", Toolbar.class);
        target.loadingPanelView = Utils.findRequiredViewAsType(source, R.id.loadingPanelView, "field 'loadingPanelView'", ScreenLoadingView.class);
        target.emptyPanelView = Utils.findRequiredViewAsType(source, R.id.emptyPanelView, "field 'emptyPanelView'", ScreenEmptyView.class);
        target.errorPanelView = Utils.findRequiredViewAsType(source, R.id.errorPanelView, "field 'errorPanelView'", ScreenErrorView.class);
        target.contentPanelView = Utils.findRequiredView(source, R.id.contentPanelView, "field 'contentPanelView'");
        target.miniPlayerView = Utils.findOptionalViewAsType(source, R.id.miniPlayerView, "field 'miniPlayerView'", WorkshopMiniPlayerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ContentActivity target = this.target;
        // The target is cleared before the fields, so a second unbind throws instead of nulling
        // the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbarView = null;
        target.loadingPanelView = null;
        target.emptyPanelView = null;
        target.errorPanelView = null;
        target.contentPanelView = null;
        target.miniPlayerView = null;
    }
}
