/*
 * Binds the state wrappers, labels, images, buttons and embedded canvas view of a
 * CoursePlayerExoView to its fields, and routes taps on the locked, start and error buttons to its
 * handler methods. The constructor finds each view by id, casts it to the field's type and, for
 * buttons, installs a debouncing listener that casts the tapped view and calls the target. Views
 * that have listeners are kept so that unbind can detach them after nulling the target's fields.
 * unbind can run once; after that it throws.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class CoursePlayerExoView_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; unbind uses that to reject a second call.
   */
  private CoursePlayerExoView target;

  /**
   * Held only so unbind can clear the listeners; two of these views have no field on the target.
   */
  private View lockedButtonRealViewRef;
  private View startButtonViewRef;
  private View errorButtonViewRef;

  @UiThread
  public CoursePlayerExoView_ViewBinding(CoursePlayerExoView target) {
    // Searches for every id within the target's own view hierarchy.
    this(target, target);
  }

  @UiThread
  public CoursePlayerExoView_ViewBinding(final CoursePlayerExoView target, View source) {
    this.target = target;

    View view;
    // The five wrapper groups (start, error, locked, canvas, loading) are all required, so the
    // layout must contain each one even if only one is shown at a time.
    target.startCourseWrapperView = Utils.findRequiredViewAsType(source, R.id.startCourseWrapperView, "field 'startCourseWrapperView'", ViewGroup.class);
    target.errorWrapperView = Utils.findRequiredViewAsType(source, R.id.errorWrapperView, "field 'errorWrapperView'", ViewGroup.class);
    target.lockedWrapperView = Utils.findRequiredViewAsType(source, R.id.lockedWrapperView, "field 'lockedWrapperView'", ViewGroup.class);
    target.canvasWrapperView = Utils.findRequiredViewAsType(source, R.id.canvasWrapperView, "field 'canvasWrapperView'", ViewGroup.class);
    target.loadingWrapperView = Utils.findRequiredViewAsType(source, R.id.loadingWrapperView, "field 'loadingWrapperView'", ViewGroup.class);
    target.startCourseImageView = Utils.findRequiredViewAsType(source, R.id.startCourseImageView, "field 'startCourseImageView'", ImageView.class);
    target.errorMessageLabelView = Utils.findRequiredViewAsType(source, R.id.errorMessageLabelView, "field 'errorMessageLabelView'", TextView.class);
    target.errorIconImageView = Utils.findRequiredViewAsType(source, R.id.errorIconImageView, "field 'errorIconImageView'", ImageView.class);
    target.lockedIconLabelView = Utils.findRequiredViewAsType(source, R.id.lockedIconLabelView, "field 'lockedIconLabelView'", TextView.class);
    target.lockedMessageLabelView = Utils.findRequiredViewAsType(source, R.id.lockedMessageLabelView, "field 'lockedMessageLabelView'", TextView.class);
    // Bound as a field only and given no listener, so taps on it call no handler here; the tap
    // handler is attached to lockedButtonRealView.
    target.lockedButtonShamView = Utils.findRequiredViewAsType(source, R.id.lockedButtonShamView, "field 'lockedButtonShamView'", Button.class);
    view = Utils.findRequiredView(source, R.id.lockedButtonRealView, "field 'lockedButtonRealView' and method 'handleLockedButtonRealTap'");
    // Found first as a plain View because the same view needs both a typed field and a click
    // listener.
    target.lockedButtonRealView = Utils.castView(view, R.id.lockedButtonRealView, "field 'lockedButtonRealView'", Button.class);
    lockedButtonRealViewRef = view;
    // Repeated taps in quick succession are collapsed into one call; castParam throws if the view
    // is not a Button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleLockedButtonRealTap(Utils.<Button>castParam(p0, "doClick", 0, "handleLockedButtonRealTap", 0, Button.class));
      }
    });
    target.lockedLessonImageView = Utils.findRequiredViewAsType(source, R.id.lockedLessonImageView, "field 'lockedLessonImageView'", ImageView.class);
    // The lookup fails unless the view with this id is a CoursePlayerExoCanvasView; only the field
    // is set here.
    target.canvasView = Utils.findRequiredViewAsType(source, R.id.canvasView, "field 'canvasView'", CoursePlayerExoCanvasView.class);
    // Start and error buttons have handlers but no fields, so the local references are the only
    // links to them.
    view = Utils.findRequiredView(source, R.id.startButtonView, "method 'handleStartButtonTap'");
    startButtonViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleStartButtonTap(Utils.<Button>castParam(p0, "doClick", 0, "handleStartButtonTap", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.errorButtonView, "method 'handleErrorButtonTap'");
    errorButtonViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleErrorButtonTap(Utils.<Button>castParam(p0, "doClick", 0, "handleErrorButtonTap", 0, Button.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CoursePlayerExoView target = this.target;
    // Checked first, so a second unbind fails before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling all fields of the target drops its references to the views.
    target.startCourseWrapperView = null;
    target.errorWrapperView = null;
    target.lockedWrapperView = null;
    target.canvasWrapperView = null;
    target.loadingWrapperView = null;
    target.startCourseImageView = null;
    target.errorMessageLabelView = null;
    target.errorIconImageView = null;
    target.lockedIconLabelView = null;
    target.lockedMessageLabelView = null;
    target.lockedButtonShamView = null;
    target.lockedButtonRealView = null;
    target.lockedLessonImageView = null;
    target.canvasView = null;

    // The listeners capture the target, so clearing them breaks the link from these views back to
    // the target.
    lockedButtonRealViewRef.setOnClickListener(null);
    lockedButtonRealViewRef = null;
    startButtonViewRef.setOnClickListener(null);
    startButtonViewRef = null;
    errorButtonViewRef.setOnClickListener(null);
    errorButtonViewRef = null;
  }
}
