/*
 * Assigns the annotation fragment's empty-state panel and RecyclerView from a view the caller
 * supplies; there is no one-argument constructor, so the fragment must pass its own inflated
 * layout.
 */
package in.mjg.frontendmasters.screens.courses;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.views.ScreenEmptyView;

/**
 * Connects the fragment's fields to views in the inflated layout; unbind() clears them.
 */
public class CourseContentAnnotationsFragment_ViewBinding implements Unbinder {
  private CourseContentAnnotationsFragment target;

  @UiThread
  public CourseContentAnnotationsFragment_ViewBinding(CourseContentAnnotationsFragment target,
      View source) {
    this.target = target;

    // Each lookup fails, naming the quoted field, if the id is absent or the view has another
    // type.
    target.emptyPanelView = Utils.findRequiredViewAsType(source, R.id.emptyPanelView, "field 'emptyPanelView'", ScreenEmptyView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseContentAnnotationsFragment target = this.target;
    // Clearing target first means a binding cannot be reused and a second unbind() throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyPanelView = null;
    target.listView = null;
  }
}
