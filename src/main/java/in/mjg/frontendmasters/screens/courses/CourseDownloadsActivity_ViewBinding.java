/*
 * Binds CourseDownloadsActivity's course header and list. The base ContentActivity binding runs
 * first, and then both fields are found by id. unbind clears them and then calls the base unbind.
 * The one-argument constructor uses the window's decor view as the root for the lookup.
 */
package in.mjg.frontendmasters.screens.courses;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.activities.ContentActivity_ViewBinding;
import in.mjg.frontendmasters.common.views.ItemView;

public class CourseDownloadsActivity_ViewBinding extends ContentActivity_ViewBinding {
  private CourseDownloadsActivity target;

  @UiThread
  public CourseDownloadsActivity_ViewBinding(CourseDownloadsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CourseDownloadsActivity_ViewBinding(CourseDownloadsActivity target, View source) {
    super(target, source);

    this.target = target;

    target.courseView = Utils.findRequiredViewAsType(source, R.id.courseView, "field 'courseView'", ItemView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CourseDownloadsActivity target = this.target;
    // A second unbind throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.courseView = null;
    target.listView = null;

    super.unbind();
  }
}
