/*
 * Binder for CourseDownloadsCourseCellView: it stores titleView in the cell and attaches a
 * debouncing click listener to each of the six watch, download and remove buttons, routing each to
 * the matching handler on the cell. The button views are kept only in this binder's private fields
 * so that unbind can detach their listeners. unbind then nulls titleView, the target and those
 * fields, and calling it twice throws.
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

public class CourseDownloadsCourseCellView_ViewBinding implements Unbinder {
  private CourseDownloadsCourseCellView target;

  /**
   * References to the button views, held only so unbind can remove their listeners; the cell has
   * no fields for them.
   */
  private View watchIconButtonView;

  private View watchTextButtonView;

  private View downloadIconButtonView;

  private View downloadTextButtonView;

  private View removeIconButtonView;

  private View removeTextButtonView;

  @UiThread
  public CourseDownloadsCourseCellView_ViewBinding(CourseDownloadsCourseCellView target) {
    this(target, target);
  }

  /**
   * target is final so the anonymous listeners can call its handlers.
   */
  @UiThread
  public CourseDownloadsCourseCellView_ViewBinding(final CourseDownloadsCourseCellView target,
      View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TextView.class);
    // findRequiredView throws if the id is absent; the quoted method name goes into that error
    // message.
    view = Utils.findRequiredView(source, R.id.watchIconButtonView, "method 'watchIconTapped'");
    watchIconButtonView = view;
    // DebouncingOnClickListener ignores clicks that follow too closely after one it has just
    // handled, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to Button, the parameter type of watchIconTapped, and
        // throws if it is another type; the other five listeners follow the same pattern.
        target.watchIconTapped(Utils.castParam(p0, "doClick", 0, "watchIconTapped", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.watchTextButtonView, "method 'watchTextTapped'");
    watchTextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.watchTextTapped(Utils.castParam(p0, "doClick", 0, "watchTextTapped", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.downloadIconButtonView, "method 'downloadIconTapped'");
    downloadIconButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.downloadIconTapped(Utils.castParam(p0, "doClick", 0, "downloadIconTapped", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.downloadTextButtonView, "method 'downloadTextTapped'");
    downloadTextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.downloadTextTapped(Utils.castParam(p0, "doClick", 0, "downloadTextTapped", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.removeIconButtonView, "method 'removeIconTapped'");
    removeIconButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removeIconTapped(Utils.castParam(p0, "doClick", 0, "removeIconTapped", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.removeTextButtonView, "method 'removeTextTapped'");
    removeTextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removeTextTapped(Utils.castParam(p0, "doClick", 0, "removeTextTapped", 0, Button.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseDownloadsCourseCellView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;

    // Removing the listeners drops their hold on the cell, which each anonymous listener keeps
    // through the captured target.
    watchIconButtonView.setOnClickListener(null);
    watchIconButtonView = null;
    watchTextButtonView.setOnClickListener(null);
    watchTextButtonView = null;
    downloadIconButtonView.setOnClickListener(null);
    downloadIconButtonView = null;
    downloadTextButtonView.setOnClickListener(null);
    downloadTextButtonView = null;
    removeIconButtonView.setOnClickListener(null);
    removeIconButtonView = null;
    removeTextButtonView.setOnClickListener(null);
    removeTextButtonView = null;
  }
}
