/*
 * Looks up the activity's list and search views in a root view and assigns them to its fields, and
 * clears them again on unbind; the one-argument constructor searches the window's decor view.
 */
package in.mjg.frontendmasters.screens.workshops;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.activities.ContentActivity_ViewBinding;

public class WorkshopsActivity_ViewBinding extends ContentActivity_ViewBinding
{
  private WorkshopsActivity target;

  @UiThread
  public WorkshopsActivity_ViewBinding(WorkshopsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WorkshopsActivity_ViewBinding(WorkshopsActivity target, View source) {
    super(target, source);
    this.target = target;

    // Fails with an exception if the id is absent from the layout or the view has another type.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'",
        RecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchView,
        "field 'searchView'", MaterialSearchView.class);
  }

  @Override
  public void unbind() {
    WorkshopsActivity target = this.target;
    // The target is nulled before the fields are cleared, so a second unbind throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.listView = null;
    target.searchView = null;

    super.unbind();
  }
}
