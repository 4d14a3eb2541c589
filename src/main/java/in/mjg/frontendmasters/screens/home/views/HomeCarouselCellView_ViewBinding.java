/*
 * Binds the title, the see-all label and the RecyclerView of a HomeCarouselCellView, searching
 * within the cell itself, and clears them on unbind; a second unbind throws IllegalStateException.
 */
package in.mjg.frontendmasters.screens.home.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class HomeCarouselCellView_ViewBinding implements Unbinder {
  private HomeCarouselCellView target;

  @UiThread
  public HomeCarouselCellView_ViewBinding(HomeCarouselCellView target) {
    // The cell is its own root view.
    this(target, target);
  }

  @UiThread
  public HomeCarouselCellView_ViewBinding(HomeCarouselCellView target, View source) {
    this.target = target;

    target.titleLabelView = Utils.findRequiredViewAsType(source, R.id.titleLabelView, "field 'titleLabelView'", TextView.class);
    target.seeAllLabelView = Utils.findRequiredViewAsType(source, R.id.seeAllLabelView, "field 'seeAllLabelView'", TextView.class);
    // listView is protected, so this assignment relies on sharing the cell's package.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeCarouselCellView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLabelView = null;
    target.seeAllLabelView = null;
    target.listView = null;
  }
}
