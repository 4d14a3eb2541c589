/*
 * Binds StoreActivity's listView to the R.id.listView view under the given source, after the
 * parent class has bound its own fields. unbind clears that field and then the parent's bindings.
 */
package in.mjg.frontendmasters.screens.account;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.activities.ContentActivity_ViewBinding;

public class StoreActivity_ViewBinding extends ContentActivity_ViewBinding {
  private StoreActivity target;

  @UiThread
  public StoreActivity_ViewBinding(StoreActivity target) {
    // Without an explicit source, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StoreActivity_ViewBinding(StoreActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType fails at bind time if the view is missing or is not a RecyclerView.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    StoreActivity target = this.target;
    // A second unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    super.unbind();
  }
}
