/*
 * Binds the five view fields of BootcampInfoCellView by their layout ids and clears them again on
 * unbind. The cell is both the target and the view tree that is searched.
 */
package in.mjg.frontendmasters.screens.paths.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.timqi.sectorprogressview.SectorProgressView;

import in.mjg.frontendmasters.R;

public class BootcampInfoCellView_ViewBinding implements Unbinder {
  private BootcampInfoCellView target;

  @UiThread
  public BootcampInfoCellView_ViewBinding(BootcampInfoCellView target) {
    // The cell view itself is used as the root when looking up its views.
    this(target, target);
  }

  @UiThread
  public BootcampInfoCellView_ViewBinding(BootcampInfoCellView target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view has a different type, so the layout must
    // have all five ids with these view classes.
    target.pathImageView = Utils.findRequiredViewAsType(source, R.id.pathImageView, "field 'pathImageView'", ImageView.class);
    target.progressIndicatorView = Utils.findRequiredViewAsType(source, R.id.progressIndicatorView, "field 'progressIndicatorView'", SectorProgressView.class);
    target.progressLabelView = Utils.findRequiredViewAsType(source, R.id.progressLabelView, "field 'progressLabelView'", TextView.class);
    target.shortTitleLabelView = Utils.findRequiredViewAsType(source, R.id.shortTitleLabelView, "field 'shortTitleLabelView'", TextView.class);
    target.titleLabelView = Utils.findRequiredViewAsType(source, R.id.titleLabelView, "field 'titleLabelView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BootcampInfoCellView target = this.target;
    // Unbinding twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the cell's references to its child views.
    target.pathImageView = null;
    target.progressIndicatorView = null;
    target.progressLabelView = null;
    target.shortTitleLabelView = null;
    target.titleLabelView = null;
  }
}
