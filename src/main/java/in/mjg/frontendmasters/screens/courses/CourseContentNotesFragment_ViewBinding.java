/*
 * Connects a CourseContentNotesFragment to its views. The constructor finds the empty-state panel
 * and the list by id and stores them on the fragment. It also attaches a debounced click handler
 * to the add button, which calls handleAddButtonTap. unbind undoes these steps so the fragment
 * stops holding the views.
 */
package in.mjg.frontendmasters.screens.courses;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.views.ScreenEmptyView;

public class CourseContentNotesFragment_ViewBinding implements Unbinder {
  private CourseContentNotesFragment target;

  /**
   * Kept here so unbind can detach the click listener, because the fragment has no field for this
   * view.
   */
  private View addButtonView;

  @UiThread
  public CourseContentNotesFragment_ViewBinding(final CourseContentNotesFragment target,
      View source) {
    this.target = target;

    target.emptyPanelView = Utils.findRequiredViewAsType(source, R.id.emptyPanelView, "field 'emptyPanelView'", ScreenEmptyView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
    addButtonView = Utils.findRequiredView(source, R.id.addButtonView, "method 'handleAddButtonTap'");
    addButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleAddButtonTap();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseContentNotesFragment target = this.target;
    // Bindings can be cleared only once; a second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyPanelView = null;
    target.listView = null;

    addButtonView.setOnClickListener(null);
    addButtonView = null;
  }
}
