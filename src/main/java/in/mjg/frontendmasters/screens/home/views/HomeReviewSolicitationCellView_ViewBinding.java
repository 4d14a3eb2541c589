/*
 * Hooks the four rating buttons of a HomeReviewSolicitationCellView to its tap handlers and
 * detaches them on unbind. Each button is found by id and kept in its own field, so unbind can
 * later remove the listener it set. Each listener is a DebouncingOnClickListener that casts the
 * clicked view to Button and calls the matching handler on the captured target. Because the
 * listeners hold the target passed to the constructor rather than the field, clearing the field
 * alone would not stop taps. Only removing the listeners does that.
 */
package in.mjg.frontendmasters.screens.home.views;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class HomeReviewSolicitationCellView_ViewBinding implements Unbinder {
  private HomeReviewSolicitationCellView target;

  /**
   * Held only so unbind can reach the same views and clear their listeners.
   */
  private View angryButtonView;
  private View unhappyButtonView;
  private View happyButtonView;
  private View ecstaticButtonView;

  @UiThread
  public HomeReviewSolicitationCellView_ViewBinding(HomeReviewSolicitationCellView target) {
    this(target, target);
  }

  @UiThread
  public HomeReviewSolicitationCellView_ViewBinding(final HomeReviewSolicitationCellView target, View source) {
    this.target = target;

    // The reused view variable holds each looked-up button just long enough to store it and attach
    // its listener.
    View view;
    view = Utils.findRequiredView(source, R.id.angryButtonView, "method 'handleAngryButtonTap'");
    angryButtonView = view;
    // Butterknife's DebouncingOnClickListener ignores further clicks until the main thread
    // re-enables them, so a fast double tap sends one rating.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // castParam throws IllegalStateException naming the handler if the clicked view is not a
        // Button, so each id must point to a Button in the layout.
        target.handleAngryButtonTap(Utils.castParam(clickedView, "doClick", 0, "handleAngryButtonTap", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.unhappyButtonView, "method 'handleUnhappyButtonTap'");
    unhappyButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleUnhappyButtonTap(Utils.castParam(clickedView, "doClick", 0, "handleUnhappyButtonTap", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.happyButtonView, "method 'handleHappyButtonTap'");
    happyButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleHappyButtonTap(Utils.castParam(clickedView, "doClick", 0, "handleHappyButtonTap", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.ecstaticButtonView, "method 'handleEcstaticButtonTap'");
    ecstaticButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleEcstaticButtonTap(Utils.castParam(clickedView, "doClick", 0, "handleEcstaticButtonTap", 0, Button.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Setting a null listener is what actually stops taps reaching the old target, since the
    // anonymous listeners captured it directly.
    angryButtonView.setOnClickListener(null);
    angryButtonView = null;
    unhappyButtonView.setOnClickListener(null);
    unhappyButtonView = null;
    happyButtonView.setOnClickListener(null);
    happyButtonView = null;
    ecstaticButtonView.setOnClickListener(null);
    ecstaticButtonView = null;
  }
}
