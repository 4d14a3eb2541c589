/*
 * Binds the courses screen's list and search views onto a CoursesActivity after the parent binding
 * has run, and clears them again on unbind. The one-argument constructor binds against the
 * window's decor view. Since unbind nulls the stored target, a second unbind call throws.
 */
package in.mjg.frontendmasters.screens.courses;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.activities.ContentActivity_ViewBinding;

public class CoursesActivity_ViewBinding extends ContentActivity_ViewBinding {
  private CoursesActivity target;

  @UiThread
  public CoursesActivity_ViewBinding(CoursesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CoursesActivity_ViewBinding(CoursesActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the layout lacks the id or the view has another type.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'searchView'", MaterialSearchView.class);
  }

  @Override
  public void unbind() {
    CoursesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.searchView = null;

    // This class's own fields are cleared first, then the parent releases the fields it bound.
    super.unbind();
  }
}
