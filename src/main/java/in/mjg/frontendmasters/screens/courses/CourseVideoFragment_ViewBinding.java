/*
 * Connects CourseVideoFragment's playerView field to the view with id playerView in the inflated
 * layout, and clears that field again on unbind.
 */
package in.mjg.frontendmasters.screens.courses;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.screens.courses.views.CoursePlayerView;

public class CourseVideoFragment_ViewBinding implements Unbinder {
  private CourseVideoFragment target;

  @UiThread
  public CourseVideoFragment_ViewBinding(CourseVideoFragment target, View source) {
    this.target = target;

    target.playerView = Utils.findRequiredViewAsType(source, R.id.playerView, "field 'playerView'", CoursePlayerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseVideoFragment target = this.target;
    // A second unbind throws, because the first call has already dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playerView = null;
  }
}
