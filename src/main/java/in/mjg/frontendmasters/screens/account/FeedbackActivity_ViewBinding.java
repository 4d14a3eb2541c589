/*
 * Connects FeedbackActivity's views to its layout. It looks up the text field and counter label by
 * id and stores them in the activity's fields. It also wires the send button to
 * handleSendButtonTap through a debouncing click listener, passing the clicked view cast to
 * Button. The base binding handles the inherited views; unbind reverses each step and then calls
 * the base unbind.
 */
package in.mjg.frontendmasters.screens.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.activities.ContentActivity_ViewBinding;

public class FeedbackActivity_ViewBinding extends ContentActivity_ViewBinding {
  private FeedbackActivity target;

  private View sendButtonView;

  @UiThread
  public FeedbackActivity_ViewBinding(FeedbackActivity target) {
    // Uses the window's decor view as the root for all lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeedbackActivity_ViewBinding(final FeedbackActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.feedbackTextView = Utils.findRequiredViewAsType(source, R.id.feedbackTextView, "field 'feedbackTextView'", EditText.class);
    target.feedbackCounterLabelView = Utils.findRequiredViewAsType(source, R.id.feedbackCounterLabelView, "field 'feedbackCounterLabelView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sendButtonView, "method 'handleSendButtonTap'");
    sendButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleSendButtonTap(Utils.<Button>castParam(clickedView, "doClick", 0, "handleSendButtonTap", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    FeedbackActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.feedbackTextView = null;
    target.feedbackCounterLabelView = null;

    sendButtonView.setOnClickListener(null);
    sendButtonView = null;

    super.unbind();
  }
}
