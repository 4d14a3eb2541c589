/*
 * Binds the views of a CoursePlayerExoCanvasView to its fields and sends taps on its player
 * controls to its handler methods. The constructor looks up each view by resource id and casts it
 * to the field's type. For each button it installs a debouncing click listener that casts the
 * tapped view and calls the matching method on the target. Every view given a listener is also
 * kept here, so that unbind can detach the listeners after clearing the target's fields; unbind
 * works once, and a second call throws.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.mediarouter.app.MediaRouteButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

import in.mjg.frontendmasters.R;

public class CoursePlayerExoCanvasView_ViewBinding implements Unbinder {
  /**
   * The view whose fields are filled; set to null by unbind, which is how a cleared binding is
   * recognised.
   */
  private CoursePlayerExoCanvasView target;

  /**
   * Every view that gets a click listener is kept, including those with no field on the target
   * (close, skip, play, pause, menu), because unbind needs them to remove the listeners.
   */
  private View ccButtonViewRef;
  private View fullscreenButtonViewRef;
  private View prevButtonViewRef;
  private View nextButtonViewRef;
  private View closeButtonViewRef;
  private View skipBackButtonViewRef;
  private View skipForwardButtonViewRef;
  private View playButtonViewRef;
  private View pauseButtonViewRef;
  private View menuButtonViewRef;

  @UiThread
  public CoursePlayerExoCanvasView_ViewBinding(CoursePlayerExoCanvasView target) {
    // Uses the target itself as the lookup root, so every id is searched inside the custom view's
    // own hierarchy.
    this(target, target);
  }

  @UiThread
  public CoursePlayerExoCanvasView_ViewBinding(final CoursePlayerExoCanvasView target, View source) {
    this.target = target;

    View view;
    // Lookups run in order and a missing or mistyped view makes them throw, naming the field from
    // the quoted text, so a failure leaves earlier fields already assigned.
    target.controlsView = Utils.findRequiredViewAsType(source, R.id.controlsView, "field 'controlsView'", ViewGroup.class);
    target.castButtonView = Utils.findRequiredViewAsType(source, R.id.castButtonView, "field 'castButtonView'", MediaRouteButton.class);
    // This view both fills a field and gets a listener, so it is found once as a plain View and
    // then cast separately; the description names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.ccButtonView, "field 'ccButtonView' and method 'toggleSubtitles'");
    target.ccButtonView = Utils.castView(view, R.id.ccButtonView, "field 'ccButtonView'", ImageButton.class);
    ccButtonViewRef = view;
    // Taps arriving right after an accepted one are dropped, so rapid tapping calls the handler
    // once; castParam converts the tapped view to the handler's parameter type.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleSubtitles(Utils.<ImageButton>castParam(p0, "doClick", 0, "toggleSubtitles", 0, ImageButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.fullscreenButtonView, "field 'fullscreenButtonView' and method 'toggleFullscreen'");
    target.fullscreenButtonView = Utils.castView(view, R.id.fullscreenButtonView, "field 'fullscreenButtonView'", Button.class);
    fullscreenButtonViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleFullscreen(Utils.<Button>castParam(p0, "doClick", 0, "toggleFullscreen", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.prevButtonView, "field 'prevButtonView' and method 'showPrev'");
    target.prevButtonView = Utils.castView(view, R.id.prevButtonView, "field 'prevButtonView'", ImageButton.class);
    prevButtonViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPrev(Utils.<ImageButton>castParam(p0, "doClick", 0, "showPrev", 0, ImageButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.nextButtonView, "field 'nextButtonView' and method 'showNext'");
    target.nextButtonView = Utils.castView(view, R.id.nextButtonView, "field 'nextButtonView'", ImageButton.class);
    nextButtonViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showNext(Utils.<ImageButton>castParam(p0, "doClick", 0, "showNext", 0, ImageButton.class));
      }
    });
    // Bound by the exo_progress id rather than a name of its own, so the layout must give the time
    // bar exactly that id.
    target.progressView = Utils.findRequiredViewAsType(source, R.id.exo_progress, "field 'progressView'", DefaultTimeBar.class);
    // From here on the views have no target field; only the local references keep hold of them.
    view = Utils.findRequiredView(source, R.id.closeButtonView, "method 'close'");
    closeButtonViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close(Utils.<Button>castParam(p0, "doClick", 0, "close", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.skipBackButtonView, "method 'skipBack'");
    skipBackButtonViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skipBack(Utils.<ImageButton>castParam(p0, "doClick", 0, "skipBack", 0, ImageButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.skipForwardButtonView, "method 'skipForward'");
    skipForwardButtonViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skipForward(Utils.<ImageButton>castParam(p0, "doClick", 0, "skipForward", 0, ImageButton.class));
      }
    });
    // Play and pause are looked up by the exo_play and exo_pause ids, so the layout must use those
    // ids for the buttons.
    view = Utils.findRequiredView(source, R.id.exo_play, "method 'play'");
    playButtonViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.play(Utils.<Button>castParam(p0, "doClick", 0, "play", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.exo_pause, "method 'pause'");
    pauseButtonViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pause(Utils.<Button>castParam(p0, "doClick", 0, "pause", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.menuButtonView, "method 'handleMenuButtonTap'");
    menuButtonViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleMenuButtonTap(Utils.<Button>castParam(p0, "doClick", 0, "handleMenuButtonTap", 0, Button.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is read and nulled before anything else is cleared, so a repeated call sees null
    // and throws instead of touching fields twice.
    CoursePlayerExoCanvasView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the fields assigned by the constructor are cleared; the views themselves stay in the
    // layout.
    target.controlsView = null;
    target.castButtonView = null;
    target.ccButtonView = null;
    target.fullscreenButtonView = null;
    target.prevButtonView = null;
    target.nextButtonView = null;
    target.progressView = null;

    // Each anonymous listener captures the target, so removing the listeners stops the views from
    // keeping the target reachable through them.
    ccButtonViewRef.setOnClickListener(null);
    ccButtonViewRef = null;
    fullscreenButtonViewRef.setOnClickListener(null);
    fullscreenButtonViewRef = null;
    prevButtonViewRef.setOnClickListener(null);
    prevButtonViewRef = null;
    nextButtonViewRef.setOnClickListener(null);
    nextButtonViewRef = null;
    closeButtonViewRef.setOnClickListener(null);
    closeButtonViewRef = null;
    skipBackButtonViewRef.setOnClickListener(null);
    skipBackButtonViewRef = null;
    skipForwardButtonViewRef.setOnClickListener(null);
    skipForwardButtonViewRef = null;
    playButtonViewRef.setOnClickListener(null);
    playButtonViewRef = null;
    pauseButtonViewRef.setOnClickListener(null);
    pauseButtonViewRef = null;
    menuButtonViewRef.setOnClickListener(null);
    menuButtonViewRef = null;
  }
}
