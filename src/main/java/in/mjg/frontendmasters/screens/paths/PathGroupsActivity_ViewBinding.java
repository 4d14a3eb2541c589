/*
 * Connects PathGroupsActivity's listView field to the R.id.listView view, after the parent binding
 * has set up the inherited fields. unbind clears this class's field before the parent's and
 * refuses to run twice.
 */
package in.mjg.frontendmasters.screens.paths;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.activities.ContentActivity_ViewBinding;

public class PathGroupsActivity_ViewBinding extends ContentActivity_ViewBinding {
  private PathGroupsActivity target;

  @UiThread
  public PathGroupsActivity_ViewBinding(PathGroupsActivity target) {
    // For an activity, the views are looked up from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PathGroupsActivity_ViewBinding(PathGroupsActivity target, View source) {
    super(target, source);

    this.target = target;

    // Fails if the layout has no R.id.listView or if that view is not a RecyclerView.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PathGroupsActivity target = this.target;
    // A second unbind throws, because target is already null after the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    super.unbind();
  }
}
