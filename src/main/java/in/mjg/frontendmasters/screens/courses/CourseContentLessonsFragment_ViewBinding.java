/*
 * Assigns the lesson fragment's RecyclerView from the view the caller passes in, which must be the
 * fragment's inflated layout.
 */
package in.mjg.frontendmasters.screens.courses;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

/**
 * Connects the fragment's list field to the view in the inflated layout; unbind() clears it.
 */
public class CourseContentLessonsFragment_ViewBinding implements Unbinder {
  private CourseContentLessonsFragment target;

  @UiThread
  public CourseContentLessonsFragment_ViewBinding(CourseContentLessonsFragment target,
      View source) {
    this.target = target;

    // Fails, naming the field, if the id is missing or the view is not a RecyclerView.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseContentLessonsFragment target = this.target;
    // A second unbind() throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
