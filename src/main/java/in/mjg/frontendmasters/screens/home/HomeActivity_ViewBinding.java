/*
 * Binds HomeActivity's RecyclerView on top of the fields bound by ContentActivity_ViewBinding, and
 * releases it before handing unbinding to that parent.
 */
package in.mjg.frontendmasters.screens.home;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.activities.ContentActivity_ViewBinding;

public class HomeActivity_ViewBinding extends ContentActivity_ViewBinding {
  private HomeActivity target;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // For an activity the search starts at the window's decor view, which holds the whole content
    // hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    // The parent binding runs first, so inherited fields are set before listView.
    super(target, source);

    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    // Own fields are cleared before the parent's unbind, which is the reverse of the binding
    // order.
    super.unbind();
  }
}
