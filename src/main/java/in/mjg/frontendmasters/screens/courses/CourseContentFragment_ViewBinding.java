/*
 * Binds the course content fragment's header, tab strip and pager fields from its inflated layout,
 * and clears them again on unbind. Construction fills all three fields, failing if any view is
 * missing or of the wrong type, and unbind empties them.
 */
package in.mjg.frontendmasters.screens.courses;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.screens.courses.views.CourseHeaderView;

public class CourseContentFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the first unbind; unbind uses it to detect a repeated
   * call.
   */
  private CourseContentFragment target;

  @UiThread
  public CourseContentFragment_ViewBinding(CourseContentFragment target, View source) {
    this.target = target;

    target.courseHeaderView = Utils.findRequiredViewAsType(source, R.id.courseHeaderView, "field 'courseHeaderView'", CourseHeaderView.class);
    target.tabView = Utils.findRequiredViewAsType(source, R.id.tabView, "field 'tabView'", TabLayout.class);
    target.pagerView = Utils.findRequiredViewAsType(source, R.id.pagerView, "field 'pagerView'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseContentFragment target = this.target;
    // A second unbind finds the target already cleared and throws, so each binding must be unbound
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.courseHeaderView = null;
    target.tabView = null;
    target.pagerView = null;
  }
}
