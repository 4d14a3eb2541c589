/*
 * Binder for CourseDownloadsChapterCellView: it finds the titleView TextView by id in the source
 * view and stores it in the cell. unbind clears that field and the target reference.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class CourseDownloadsChapterCellView_ViewBinding implements Unbinder {
  private CourseDownloadsChapterCellView target;

  @UiThread
  public CourseDownloadsChapterCellView_ViewBinding(CourseDownloadsChapterCellView target) {
    this(target, target);
  }

  @UiThread
  public CourseDownloadsChapterCellView_ViewBinding(CourseDownloadsChapterCellView target, View source) {
    this.target = target;

    // Throws if titleView is missing from the layout or is not a TextView.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseDownloadsChapterCellView target = this.target;
    // Calling unbind twice throws, since target is null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
  }
}
