/*
 * Wires a CoursePlayerCastView to its layout. The constructor looks up each required child by id
 * and stores it in the matching field on the view. For tappable ids it also attaches a debounced
 * click listener that forwards to a handler on the view. It keeps its own reference to every view
 * that got a listener, so unbind can detach them later. A missing id or a view of the wrong type
 * raises an exception whose text is built from the quoted description strings. unbind may be
 * called only once; afterwards the bound fields on the view are null.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.mediarouter.app.MediaRouteButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.views.FaSolidButtonView;

/**
 * Holds the bound view until unbind, plus one field per clickable view so its listener can be
 * removed later, including ids that have no matching field on the target.
 */
public class CoursePlayerCastView_ViewBinding implements Unbinder {
  private CoursePlayerCastView target;

  /**
   * Kept apart from target.ccButtonView because unbind nulls the target's fields before it removes
   * listeners.
   */
  private View ccButtonClickedView;

  private View fullscreenButtonClickedView;

  private View playButtonClickedView;

  private View pauseButtonClickedView;

  private View prevButtonClickedView;

  private View nextButtonClickedView;

  private View skipForwardButtonClickedView;

  private View skipBackButtonClickedView;

  /**
   * The start, locked, close and menu ids get a listener but no target field, so these references
   * are the only handles unbind has on them.
   */
  private View startButtonClickedView;

  private View lockedButtonClickedView;

  private View closeButtonClickedView;

  private View menuButtonClickedView;

  @UiThread
  public CoursePlayerCastView_ViewBinding(CoursePlayerCastView target) {
    // Uses the view itself as the root to search, so every id must be found within the target's
    // own hierarchy.
    this(target, target);
  }

  @UiThread
  public CoursePlayerCastView_ViewBinding(final CoursePlayerCastView target, View source) {
    this.target = target;

    // Reused for each clickable lookup: it holds the raw view while that view is cast, remembered
    // and given a listener.
    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not of the given class,
    // naming the field in the message.
    target.startCourseWrapperView = Utils.findRequiredViewAsType(source, R.id.startCourseWrapperView, "field 'startCourseWrapperView'", ViewGroup.class);
    target.errorWrapperView = Utils.findRequiredViewAsType(source, R.id.errorWrapperView, "field 'errorWrapperView'", ViewGroup.class);
    target.lockedWrapperView = Utils.findRequiredViewAsType(source, R.id.lockedWrapperView, "field 'lockedWrapperView'", ViewGroup.class);
    target.canvasWrapperView = Utils.findRequiredViewAsType(source, R.id.canvasWrapperView, "field 'canvasWrapperView'", ViewGroup.class);
    target.loadingWrapperView = Utils.findRequiredViewAsType(source, R.id.loadingWrapperView, "field 'loadingWrapperView'", ViewGroup.class);
    target.startCourseImageView = Utils.findRequiredViewAsType(source, R.id.startCourseImageView, "field 'startCourseImageView'", ImageView.class);
    target.errorMessageLabelView = Utils.findRequiredViewAsType(source, R.id.errorMessageLabelView, "field 'errorMessageLabelView'", TextView.class);
    target.errorIconImageView = Utils.findRequiredViewAsType(source, R.id.errorIconImageView, "field 'errorIconImageView'", ImageView.class);
    target.lockedLessonImageView = Utils.findRequiredViewAsType(source, R.id.lockedLessonImageView, "field 'lockedLessonImageView'", ImageView.class);
    target.controlsView = Utils.findRequiredViewAsType(source, R.id.controlsView, "field 'controlsView'", ViewGroup.class);
    target.castButtonView = Utils.findRequiredViewAsType(source, R.id.castButtonView, "field 'castButtonView'", MediaRouteButton.class);
    // The description names both the field and the handler, because this one view feeds the field
    // and the click listener.
    view = Utils.findRequiredView(source, R.id.ccButtonView, "field 'ccButtonView' and method 'handleSubtitlesButtonTap'");
    target.ccButtonView = Utils.castView(view, R.id.ccButtonView, "field 'ccButtonView'", ImageButton.class);
    ccButtonClickedView = view;
    // ButterKnife's debouncing listener drops clicks that arrive before the main thread has run
    // its re-enable step, so a rapid double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam checks that the clicked view is an ImageButton before the call, and throws
        // with the described method and parameter index if it is not.
        target.handleSubtitlesButtonTap(Utils.<ImageButton>castParam(p0, "doClick", 0, "handleSubtitlesButtonTap", 0, ImageButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.fullscreenButtonView, "field 'fullscreenButtonView' and method 'handleFullscreenButtonTap'");
    target.fullscreenButtonView = Utils.castView(view, R.id.fullscreenButtonView, "field 'fullscreenButtonView'", Button.class);
    fullscreenButtonClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleFullscreenButtonTap(Utils.<Button>castParam(p0, "doClick", 0, "handleFullscreenButtonTap", 0, Button.class));
      }
    });
    // exo_play and exo_pause are stored as plain View fields, yet their handlers receive the view
    // cast to Button, so a tap works only if these ids are Button instances in the layout.
    view = Utils.findRequiredView(source, R.id.exo_play, "field 'playButtonView' and method 'handlePlayButtonTap'");
    target.playButtonView = view;
    playButtonClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handlePlayButtonTap(Utils.<Button>castParam(p0, "doClick", 0, "handlePlayButtonTap", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.exo_pause, "field 'pauseButtonView' and method 'handlePauseButtonTap'");
    target.pauseButtonView = view;
    pauseButtonClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handlePauseButtonTap(Utils.<Button>castParam(p0, "doClick", 0, "handlePauseButtonTap", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.prevButtonView, "field 'prevButtonView' and method 'handlePlayPreviousButtonTap'");
    target.prevButtonView = view;
    prevButtonClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // This handler takes no argument, so the clicked view is never cast.
        target.handlePlayPreviousButtonTap();
      }
    });
    view = Utils.findRequiredView(source, R.id.nextButtonView, "field 'nextButtonView' and method 'handlePlayNextButtonTap'");
    target.nextButtonView = view;
    nextButtonClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handlePlayNextButtonTap();
      }
    });
    view = Utils.findRequiredView(source, R.id.skipForwardButtonView, "field 'skipForwardButtonView' and method 'handleSkipForwardButtonTap'");
    target.skipForwardButtonView = view;
    skipForwardButtonClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleSkipForwardButtonTap(Utils.<ImageButton>castParam(p0, "doClick", 0, "handleSkipForwardButtonTap", 0, ImageButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.skipBackButtonView, "field 'skipBackButtonView' and method 'handleSkipBackButtonTap'");
    target.skipBackButtonView = view;
    skipBackButtonClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleSkipBackButtonTap(Utils.<ImageButton>castParam(p0, "doClick", 0, "handleSkipBackButtonTap", 0, ImageButton.class));
      }
    });
    // Position, duration and progress views are bound as fields only; they get no listener here.
    target.videoPositionLabelView = Utils.findRequiredViewAsType(source, R.id.exo_position, "field 'videoPositionLabelView'", TextView.class);
    target.videoDurationLabelView = Utils.findRequiredViewAsType(source, R.id.exo_duration, "field 'videoDurationLabelView'", TextView.class);
    target.videoProgressView = Utils.findRequiredViewAsType(source, R.id.exo_progress, "field 'videoProgressView'", DefaultTimeBar.class);
    // The description mentions only the method, since this id has no field on the target.
    view = Utils.findRequiredView(source, R.id.startButtonView, "method 'handleStartButtonTap'");
    startButtonClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleStartButtonTap(Utils.<Button>castParam(p0, "doClick", 0, "handleStartButtonTap", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.lockedButtonView, "method 'handleLockedButtonTap'");
    lockedButtonClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleLockedButtonTap(Utils.<Button>castParam(p0, "doClick", 0, "handleLockedButtonTap", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.closeButtonView, "method 'handleCloseButtonTap'");
    closeButtonClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleCloseButtonTap(Utils.<Button>castParam(p0, "doClick", 0, "handleCloseButtonTap", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.menuButtonView, "method 'handleMenuButtonTap'");
    menuButtonClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The view is cast to FaSolidButtonView, so the menu id must be that class in the layout.
        target.handleMenuButtonTap(Utils.<FaSolidButtonView>castParam(p0, "doClick", 0, "handleMenuButtonTap", 0, FaSolidButtonView.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies target into a local before clearing the field, so the rest of the method can still
    // reach the view.
    CoursePlayerCastView target = this.target;
    // A second unbind finds target null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so the check above catches any repeated call.
    this.target = null;

    // Nulling each bound field drops the view's references to its children.
    target.startCourseWrapperView = null;
    target.errorWrapperView = null;
    target.lockedWrapperView = null;
    target.canvasWrapperView = null;
    target.loadingWrapperView = null;
    target.startCourseImageView = null;
    target.errorMessageLabelView = null;
    target.errorIconImageView = null;
    target.lockedLessonImageView = null;
    target.controlsView = null;
    target.castButtonView = null;
    target.ccButtonView = null;
    target.fullscreenButtonView = null;
    target.playButtonView = null;
    target.pauseButtonView = null;
    target.prevButtonView = null;
    target.nextButtonView = null;
    target.skipForwardButtonView = null;
    target.skipBackButtonView = null;
    target.videoPositionLabelView = null;
    target.videoDurationLabelView = null;
    target.videoProgressView = null;

    // Removing the listeners stops taps from reaching the view after unbinding; each reference is
    // then nulled as well.
    ccButtonClickedView.setOnClickListener(null);
    ccButtonClickedView = null;
    fullscreenButtonClickedView.setOnClickListener(null);
    fullscreenButtonClickedView = null;
    playButtonClickedView.setOnClickListener(null);
    playButtonClickedView = null;
    pauseButtonClickedView.setOnClickListener(null);
    pauseButtonClickedView = null;
    prevButtonClickedView.setOnClickListener(null);
    prevButtonClickedView = null;
    nextButtonClickedView.setOnClickListener(null);
    nextButtonClickedView = null;
    skipForwardButtonClickedView.setOnClickListener(null);
    skipForwardButtonClickedView = null;
    skipBackButtonClickedView.setOnClickListener(null);
    skipBackButtonClickedView = null;
    startButtonClickedView.setOnClickListener(null);
    startButtonClickedView = null;
    lockedButtonClickedView.setOnClickListener(null);
    lockedButtonClickedView = null;
    closeButtonClickedView.setOnClickListener(null);
    closeButtonClickedView = null;
    menuButtonClickedView.setOnClickListener(null);
    menuButtonClickedView = null;
  }
}
