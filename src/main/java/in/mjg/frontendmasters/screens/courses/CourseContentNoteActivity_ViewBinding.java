/*
 * Connects CourseContentNoteActivity's annotated fields to views found under a given root, and
 * sends clicks on the add button to handleSendButtonTap. The constructor fills each field. unbind
 * undoes this by nulling the fields and removing the click listener, and it may be called only
 * once.
 */
package in.mjg.frontendmasters.screens.courses;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.activities.ContentActivity_ViewBinding;

public class CourseContentNoteActivity_ViewBinding extends ContentActivity_ViewBinding {
  private CourseContentNoteActivity target;

  private View addButtonClickView;

  @UiThread
  public CourseContentNoteActivity_ViewBinding(CourseContentNoteActivity target) {
    // Uses the window's decor view as the root, so views are looked up across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CourseContentNoteActivity_ViewBinding(final CourseContentNoteActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Required lookups throw if the id is missing from the layout, and the error message names the
    // field.
    view = Utils.findRequiredView(source, R.id.addButtonView, "field 'addButtonView' and method 'handleSendButtonTap'");
    target.addButtonView = Utils.castView(view, R.id.addButtonView, "field 'addButtonView'", Button.class);
    addButtonClickView = view;
    // A debouncing listener drops clicks that arrive in quick succession after one is handled.
    // This limits repeated submits from fast double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleSendButtonTap(Utils.castParam(clickedView, "doClick", 0, "handleSendButtonTap", 0, Button.class));
      }
    });
    target.progressView = Utils.findRequiredView(source, R.id.progressView, "field 'progressView'");
    target.formView = Utils.findRequiredView(source, R.id.formView, "field 'formView'");
    target.bodyTextView = Utils.findRequiredViewAsType(source, R.id.bodyTextView, "field 'bodyTextView'", EditText.class);
    target.counterLabelView = Utils.findRequiredViewAsType(source, R.id.counterLabelView, "field 'counterLabelView'", TextView.class);
  }

  @Override
  public void unbind() {
    CourseContentNoteActivity target = this.target;
    // A second unbind fails fast here, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addButtonView = null;
    target.progressView = null;
    target.formView = null;
    target.bodyTextView = null;
    target.counterLabelView = null;

    // Removing the listener stops the view from calling back into the activity after unbinding.
    addButtonClickView.setOnClickListener(null);
    addButtonClickView = null;

    super.unbind();
  }
}
