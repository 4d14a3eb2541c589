/*
 * Looks up the two labels and the show button under a source view, stores them in the target's
 * fields and routes button taps to showUpdated through a debouncing listener. The button view is
 * also kept here, so unbind can remove that listener after the target's field is nulled.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

/**
 * Wires CourseStateView's labels and its button handler to views found under a source view.
 * unbind reverses this.
 */
public class CourseStateView_ViewBinding implements Unbinder {
  private CourseStateView target;

  /**
   * Kept only so unbind can detach the click listener once the target's showButtonView field has
   * been nulled.
   */
  private View showButtonClickTarget;

  @UiThread
  public CourseStateView_ViewBinding(CourseStateView target) {
    this(target, target);
  }

  @UiThread
  public CourseStateView_ViewBinding(final CourseStateView target, View source) {
    this.target = target;

    View view;
    target.descriptionLabelView = Utils.findRequiredViewAsType(source, R.id.descriptionLabelView, "field 'descriptionLabelView'", TextView.class);
    target.targetTitleLabelView = Utils.findRequiredViewAsType(source, R.id.targetTitleLabelView, "field 'targetTitleLabelView'", TextView.class);
    // Fetched as a plain View first, so the same view both fills the field and receives the
    // listener.
    view = Utils.findRequiredView(source, R.id.showButtonView, "field 'showButtonView' and method 'showUpdated'");
    target.showButtonView = Utils.castView(view, R.id.showButtonView, "field 'showButtonView'", Button.class);
    showButtonClickTarget = view;
    // DebouncingOnClickListener ignores further taps on any debounced view until the main thread
    // runs the re-enable it posts, so a quick double tap calls showUpdated once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showUpdated(Utils.castParam(p0, "doClick", 0, "showUpdated", 0, Button.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseStateView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.descriptionLabelView = null;
    target.targetTitleLabelView = null;
    target.showButtonView = null;

    // Removing the listener drops the view's reference to the target, which the anonymous listener
    // holds through the final parameter.
    showButtonClickTarget.setOnClickListener(null);
    showButtonClickTarget = null;
  }
}
