/*
 * Binds the six @BindView fields of PathInfoCellView by id from its layout and nulls them on
 * unbind. Every lookup is required, so a layout lacking any of these ids fails when the binder is
 * built.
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

public class PathInfoCellView_ViewBinding implements Unbinder {
  private PathInfoCellView target;

  @UiThread
  public PathInfoCellView_ViewBinding(PathInfoCellView target) {
    // Delegates with the cell as both the object to fill and the hierarchy to search.
    this(target, target);
  }

  @UiThread
  public PathInfoCellView_ViewBinding(PathInfoCellView target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException, with the quoted field name, when the id is missing
    // or the view type does not match.
    target.pathImageView = Utils.findRequiredViewAsType(source, R.id.pathImageView, "field 'pathImageView'", ImageView.class);
    target.progressIndicatorView = Utils.findRequiredViewAsType(source, R.id.progressIndicatorView, "field 'progressIndicatorView'", SectorProgressView.class);
    target.progressLabelView = Utils.findRequiredViewAsType(source, R.id.progressLabelView, "field 'progressLabelView'", TextView.class);
    target.shortTitleLabelView = Utils.findRequiredViewAsType(source, R.id.shortTitleLabelView, "field 'shortTitleLabelView'", TextView.class);
    target.titleLabelView = Utils.findRequiredViewAsType(source, R.id.titleLabelView, "field 'titleLabelView'", TextView.class);
    // descriptionLabelView is the one binding this class has beyond
    // PathGroupsPathCellView_ViewBinding.
    target.descriptionLabelView = Utils.findRequiredViewAsType(source, R.id.descriptionLabelView, "field 'descriptionLabelView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PathInfoCellView target = this.target;
    // A cleared binder throws on any later unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields removes the cell's references to its children.
    target.pathImageView = null;
    target.progressIndicatorView = null;
    target.progressLabelView = null;
    target.shortTitleLabelView = null;
    target.titleLabelView = null;
    target.descriptionLabelView = null;
  }
}
