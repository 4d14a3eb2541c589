/*
 * Connects a CourseLessonCellView to its inflated layout by looking up each required child by id,
 * casting it and assigning it to the cell's public fields. A click on the completed button is
 * forwarded to toggleUserCompleted through a debouncing listener. That button is kept so unbind
 * can remove its listener later. unbind clears all six fields and the listener, and a second call
 * throws.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class CourseLessonCellView_ViewBinding implements Unbinder {
  private CourseLessonCellView target;

  private View userCompletedButtonClickTarget;

  @UiThread
  public CourseLessonCellView_ViewBinding(CourseLessonCellView target) {
    // With a single argument, the cell itself is the root searched for child views.
    this(target, target);
  }

  @UiThread
  public CourseLessonCellView_ViewBinding(final CourseLessonCellView target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TextView.class);
    View view;
    // Throws if the layout lacks this id; the description string names both the field and the
    // click method for the error.
    view = Utils.findRequiredView(source, R.id.userCompletedButtonView, "field 'userCompletedButtonView' and method 'toggleUserCompleted'");
    target.userCompletedButtonView = Utils.castView(view, R.id.userCompletedButtonView, "field 'userCompletedButtonView'", Button.class);
    userCompletedButtonClickTarget = view;
    // The debouncing listener ignores a click that arrives before an earlier debounced click has
    // been handled, so a quick double tap toggles completion once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleUserCompleted(Utils.castParam(p0, "doClick", 0, "toggleUserCompleted", 0, Button.class));
      }
    });
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.descriptionView = Utils.findRequiredViewAsType(source, R.id.descriptionView, "field 'descriptionView'", TextView.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progressView, "field 'progressView'", ProgressBar.class);
    target.rangeView = Utils.findRequiredViewAsType(source, R.id.rangeView, "field 'rangeView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseLessonCellView target = this.target;
    // The first unbind clears target, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.userCompletedButtonView = null;
    target.imageView = null;
    target.descriptionView = null;
    target.progressView = null;
    target.rangeView = null;

    // Removing the listener stops the button from holding the anonymous listener that references
    // the cell.
    userCompletedButtonClickTarget.setOnClickListener(null);
    userCompletedButtonClickTarget = null;
  }
}
