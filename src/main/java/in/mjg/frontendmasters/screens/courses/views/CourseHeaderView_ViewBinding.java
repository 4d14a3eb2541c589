/*
 * Connects a CourseHeaderView to its inflated layout. It looks up each required child by id in
 * source, casts it to the field's type and assigns it to the view's public fields. It also
 * attaches click listeners that forward download and bookmark taps to showDownloads and
 * toggleBookmarked. The clicked views are kept so that unbind can detach their listeners. unbind
 * clears every field and listener, and it can run only once.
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

public class CourseHeaderView_ViewBinding implements Unbinder {
  private CourseHeaderView target;

  private View downloadButtonClickTarget;

  private View bookmarkButtonClickTarget;

  @UiThread
  public CourseHeaderView_ViewBinding(CourseHeaderView target) {
    // With a single argument, the target itself is the root searched for child views.
    this(target, target);
  }

  @UiThread
  public CourseHeaderView_ViewBinding(final CourseHeaderView target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TextView.class);
    View view;
    // Throws if no view has this id; the description string names the field and method for that
    // error message.
    view = Utils.findRequiredView(source, R.id.downloadButtonView, "field 'downloadButtonView' and method 'showDownloads'");
    target.downloadButtonView = Utils.castView(view, R.id.downloadButtonView, "field 'downloadButtonView'", Button.class);
    downloadButtonClickTarget = view;
    // DebouncingOnClickListener ignores a click that arrives before an earlier debounced click has
    // been handled, so a quick double tap calls showDownloads once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to Button, the parameter type of showDownloads.
        target.showDownloads(Utils.castParam(p0, "doClick", 0, "showDownloads", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.bookmarkButtonView, "field 'bookmarkButtonView' and method 'toggleBookmarked'");
    target.bookmarkButtonView = Utils.castView(view, R.id.bookmarkButtonView, "field 'bookmarkButtonView'", Button.class);
    bookmarkButtonClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleBookmarked(Utils.castParam(p0, "doClick", 0, "toggleBookmarked", 0, Button.class));
      }
    });
    target.courseStateView = Utils.findRequiredViewAsType(source, R.id.courseStateView, "field 'courseStateView'", CourseStateView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseHeaderView target = this.target;
    // A second unbind call throws here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.downloadButtonView = null;
    target.bookmarkButtonView = null;
    target.courseStateView = null;

    // The listeners reference the target, so removing them stops the buttons from keeping the
    // header view reachable.
    downloadButtonClickTarget.setOnClickListener(null);
    downloadButtonClickTarget = null;
    bookmarkButtonClickTarget.setOnClickListener(null);
    bookmarkButtonClickTarget = null;
  }
}
