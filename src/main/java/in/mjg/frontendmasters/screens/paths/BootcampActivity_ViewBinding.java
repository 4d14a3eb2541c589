/*
 * Binds the activity's listView field to the RecyclerView with id listView, looking it up in the
 * window's decor view when no source view is given. unbind() can run once: it clears the field,
 * and a second call throws IllegalStateException.
 */
package in.mjg.frontendmasters.screens.paths;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.activities.ContentActivity_ViewBinding;

public class BootcampActivity_ViewBinding extends ContentActivity_ViewBinding {
  private BootcampActivity target;

  @UiThread
  public BootcampActivity_ViewBinding(BootcampActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BootcampActivity_ViewBinding(BootcampActivity target, View source) {
    super(target, source);

    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BootcampActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    super.unbind();
  }
}
