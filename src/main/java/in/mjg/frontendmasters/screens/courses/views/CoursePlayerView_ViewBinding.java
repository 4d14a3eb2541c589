/*
 * Finds a CoursePlayerExoView and a CoursePlayerCastView under a source view and stores them in
 * the target's two fields. unbind nulls both fields again.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

/**
 * Binds the two hosted players of a CoursePlayerView. Unbind may run only once.
 */
public class CoursePlayerView_ViewBinding implements Unbinder {
  private CoursePlayerView target;

  @UiThread
  public CoursePlayerView_ViewBinding(CoursePlayerView target) {
    // With the target as its own source, both ids must be inside the target's own view hierarchy.
    this(target, target);
  }

  @UiThread
  public CoursePlayerView_ViewBinding(CoursePlayerView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing or holds another type, so the layout
    // must supply both ids with these types.
    target.exoPlayerView = Utils.findRequiredViewAsType(source, R.id.exoPlayerView, "field 'exoPlayerView'", CoursePlayerExoView.class);
    target.castPlayerView = Utils.findRequiredViewAsType(source, R.id.castPlayerView, "field 'castPlayerView'", CoursePlayerCastView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CoursePlayerView target = this.target;
    // The nulled target is what marks a finished unbind, so a second call throws with a clear
    // message instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.exoPlayerView = null;
    target.castPlayerView = null;
  }
}
