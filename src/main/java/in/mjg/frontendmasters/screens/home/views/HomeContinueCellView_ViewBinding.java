/*
 * Binds the seven view fields of a HomeContinueCellView and routes clicks on the continue button
 * to handleContinueButtonTap. The button is kept in a field so unbind can remove its listener.
 * unbind also nulls the cell's fields and throws IllegalStateException if called twice.
 */
package in.mjg.frontendmasters.screens.home.views;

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

public class HomeContinueCellView_ViewBinding implements Unbinder {
  private HomeContinueCellView target;

  private View continueButtonView;

  @UiThread
  public HomeContinueCellView_ViewBinding(HomeContinueCellView target) {
    this(target, target);
  }

  @UiThread
  public HomeContinueCellView_ViewBinding(final HomeContinueCellView target, View source) {
    this.target = target;

    View view;
    target.courseImageView = Utils.findRequiredViewAsType(source, R.id.courseImageView, "field 'courseImageView'", ImageView.class);
    target.ccWrapperView = Utils.findRequiredView(source, R.id.ccWrapperView, "field 'ccWrapperView'");
    target.courseTitleLabelView = Utils.findRequiredViewAsType(source, R.id.courseTitleLabelView, "field 'courseTitleLabelView'", TextView.class);
    target.instructorImageView = Utils.findRequiredViewAsType(source, R.id.instructorImageView, "field 'instructorImageView'", ImageView.class);
    target.instructorNameLabelView = Utils.findRequiredViewAsType(source, R.id.instructorNameLabelView, "field 'instructorNameLabelView'", TextView.class);
    target.instructorTaglineLabelView = Utils.findRequiredViewAsType(source, R.id.instructorTaglineLabelView, "field 'instructorTaglineLabelView'", TextView.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progressView, "field 'progressView'", ProgressBar.class);
    // The description names the method, not a field, since the button is bound only for its click.
    view = Utils.findRequiredView(source, R.id.continueButtonView, "method 'handleContinueButtonTap'");
    continueButtonView = view;
    // DebouncingOnClickListener ignores clicks that arrive before its posted re-enable runs, so a
    // quick double tap fires once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam checks that the clicked view is a Button and fails with an exception naming
        // the method and parameter if it is not.
        target.handleContinueButtonTap(Utils.castParam(p0, "doClick", 0, "handleContinueButtonTap", 0, Button.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeContinueCellView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.courseImageView = null;
    target.ccWrapperView = null;
    target.courseTitleLabelView = null;
    target.instructorImageView = null;
    target.instructorNameLabelView = null;
    target.instructorTaglineLabelView = null;
    target.progressView = null;

    // Removing the listener stops the detached cell from receiving taps through this binding.
    continueButtonView.setOnClickListener(null);
    continueButtonView = null;
  }
}
