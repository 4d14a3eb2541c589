/*
 * Attaches the image and title views of a HomeCoursesCourseCellView to its fields by looking up
 * child ids, and clears those fields on unbind. The one-argument constructor uses the cell itself
 * as the root for the lookup. Each binding can be unbound only once.
 */
package in.mjg.frontendmasters.screens.home.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class HomeCoursesCourseCellView_ViewBinding implements Unbinder {
  private HomeCoursesCourseCellView target;

  @UiThread
  public HomeCoursesCourseCellView_ViewBinding(HomeCoursesCourseCellView target) {
    this(target, target);
  }

  @UiThread
  public HomeCoursesCourseCellView_ViewBinding(HomeCoursesCourseCellView target, View source) {
    this.target = target;

    // Butterknife's findRequiredViewAsType throws IllegalStateException if the layout lacks the id
    // or the view is of another type, so layout and field types must agree.
    target.courseImageView = Utils.findRequiredViewAsType(source, R.id.courseImageView, "field 'courseImageView'", ImageView.class);
    target.titleLabelView = Utils.findRequiredViewAsType(source, R.id.titleLabelView, "field 'titleLabelView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeCoursesCourseCellView target = this.target;
    // A second unbind finds target already null and throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.courseImageView = null;
    target.titleLabelView = null;
  }
}
