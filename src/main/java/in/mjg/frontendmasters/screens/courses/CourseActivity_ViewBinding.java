/*
 * Binds CourseActivity's video and content wrapper views by id, after the base binding has set up
 * the inherited views. unbind clears them again. findRequiredViewAsType fails if a view is missing
 * or has another type. Binding from the activity alone uses its window's decor view as the source.
 */
package in.mjg.frontendmasters.screens.courses;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.activities.ContentActivity_ViewBinding;

public class CourseActivity_ViewBinding extends ContentActivity_ViewBinding {
  private CourseActivity target;

  @UiThread
  public CourseActivity_ViewBinding(CourseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CourseActivity_ViewBinding(CourseActivity target, View source) {
    super(target, source);

    this.target = target;

    target.videoWrapperView = Utils.findRequiredViewAsType(source, R.id.mediaWrapperView, "field 'videoWrapperView'", ViewGroup.class);
    target.contentWrapperView = Utils.findRequiredViewAsType(source, R.id.contentWrapperView, "field 'contentWrapperView'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    CourseActivity target = this.target;
    // target is nulled on the first unbind, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoWrapperView = null;
    target.contentWrapperView = null;

    // This class clears its own fields before the base class clears the inherited ones.
    super.unbind();
  }
}
