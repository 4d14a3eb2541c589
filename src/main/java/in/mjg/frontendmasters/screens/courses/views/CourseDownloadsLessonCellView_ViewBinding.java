/*
 * Binder for CourseDownloadsLessonCellView: it looks up the title, progress wrapper, progress ring
 * and three status labels by id and stores them in the cell's fields. It also wires debounced
 * click listeners for the download, remove and pause/resume buttons to addDownload, removeDownload
 * and pauseResumeDownload. unbind nulls every field it set, detaches the three listeners and drops
 * the target; a second unbind throws.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class CourseDownloadsLessonCellView_ViewBinding implements Unbinder {
  private CourseDownloadsLessonCellView target;

  /**
   * Button views kept here only so unbind can clear their click listeners.
   */
  private View downloadButtonView;

  private View removeButtonView;

  private View pauseResumeButtonView;

  @UiThread
  public CourseDownloadsLessonCellView_ViewBinding(CourseDownloadsLessonCellView target) {
    this(target, target);
  }

  @UiThread
  public CourseDownloadsLessonCellView_ViewBinding(final CourseDownloadsLessonCellView target,
      View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TextView.class);
    target.progressWrapperView = Utils.findRequiredViewAsType(source, R.id.progressWrapperView, "field 'progressWrapperView'", ViewGroup.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progressView, "field 'progressView'", CircleProgressView.class);
    target.pauseLabelView = Utils.findRequiredViewAsType(source, R.id.pauseLabelView, "field 'pauseLabelView'", TextView.class);
    target.resumeLabelView = Utils.findRequiredViewAsType(source, R.id.resumeLabelView, "field 'resumeLabelView'", TextView.class);
    target.retryLabelView = Utils.findRequiredViewAsType(source, R.id.retryLabelView, "field 'retryLabelView'", TextView.class);
    // The download and remove buttons are both a cell field and a click target, so the view is
    // found once, cast to Button for the field and then given a listener; castView throws if it is
    // not a Button.
    view = Utils.findRequiredView(source, R.id.downloadButtonView, "field 'downloadButtonView' and method 'addDownload'");
    target.downloadButtonView = Utils.castView(view, R.id.downloadButtonView, "field 'downloadButtonView'", Button.class);
    downloadButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addDownload(Utils.castParam(p0, "doClick", 0, "addDownload", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.removeButtonView, "field 'removeButtonView' and method 'removeDownload'");
    target.removeButtonView = Utils.castView(view, R.id.removeButtonView, "field 'removeButtonView'", Button.class);
    removeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removeDownload(Utils.castParam(p0, "doClick", 0, "removeDownload", 0, Button.class));
      }
    });
    // pauseResumeButtonView has no field in the cell; only its listener is bound.
    view = Utils.findRequiredView(source, R.id.pauseResumeButtonView, "method 'pauseResumeDownload'");
    pauseResumeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pauseResumeDownload(Utils.castParam(p0, "doClick", 0, "pauseResumeDownload", 0, Button.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseDownloadsLessonCellView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the cell's references to views in its layout.
    target.titleView = null;
    target.progressWrapperView = null;
    target.progressView = null;
    target.pauseLabelView = null;
    target.resumeLabelView = null;
    target.retryLabelView = null;
    target.downloadButtonView = null;
    target.removeButtonView = null;

    // Detaching the listeners drops their hold on the cell, which each anonymous listener keeps
    // through the captured target.
    downloadButtonView.setOnClickListener(null);
    downloadButtonView = null;
    removeButtonView.setOnClickListener(null);
    removeButtonView = null;
    pauseResumeButtonView.setOnClickListener(null);
    pauseResumeButtonView = null;
  }
}
