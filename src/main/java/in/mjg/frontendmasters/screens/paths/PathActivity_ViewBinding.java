/*
 * Binds PathActivity's listView to the required view with id listView, looked up in either the
 * window's decor view or a given root view, and clears it again on unbind after the parent's
 * bindings.
 */
package in.mjg.frontendmasters.screens.paths;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.activities.ContentActivity_ViewBinding;

public class PathActivity_ViewBinding extends ContentActivity_ViewBinding {
  private PathActivity target;

  @UiThread
  public PathActivity_ViewBinding(PathActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PathActivity_ViewBinding(PathActivity target, View source) {
    super(target, source);

    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PathActivity target = this.target;
    // A second unbind throws, because the first call drops the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    super.unbind();
  }
}
