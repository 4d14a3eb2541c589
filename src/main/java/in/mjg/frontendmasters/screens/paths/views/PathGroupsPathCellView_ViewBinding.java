/*
 * Assigns the five @BindView fields of PathGroupsPathCellView from views found by id in its
 * layout, and clears them in unbind. The progress indicator is looked up with the library's
 * SectorProgressView type, so the layout must declare that type for that id.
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

public class PathGroupsPathCellView_ViewBinding implements Unbinder {
  private PathGroupsPathCellView target;

  @UiThread
  public PathGroupsPathCellView_ViewBinding(PathGroupsPathCellView target) {
    // The cell itself is used as the view hierarchy to search.
    this(target, target);
  }

  @UiThread
  public PathGroupsPathCellView_ViewBinding(PathGroupsPathCellView target, View source) {
    this.target = target;

    target.pathImageView = Utils.findRequiredViewAsType(source, R.id.pathImageView, "field 'pathImageView'", ImageView.class);
    // If the view with this id is not a SectorProgressView, the lookup throws
    // IllegalStateException instead of returning it.
    target.progressIndicatorView = Utils.findRequiredViewAsType(source, R.id.progressIndicatorView, "field 'progressIndicatorView'", SectorProgressView.class);
    target.progressLabelView = Utils.findRequiredViewAsType(source, R.id.progressLabelView, "field 'progressLabelView'", TextView.class);
    target.shortTitleLabelView = Utils.findRequiredViewAsType(source, R.id.shortTitleLabelView, "field 'shortTitleLabelView'", TextView.class);
    target.titleLabelView = Utils.findRequiredViewAsType(source, R.id.titleLabelView, "field 'titleLabelView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PathGroupsPathCellView target = this.target;
    // This guard makes a repeated unbind throw rather than silently pass.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field is set back to null so the cell keeps no references to its child views.
    target.pathImageView = null;
    target.progressIndicatorView = null;
    target.progressLabelView = null;
    target.shortTitleLabelView = null;
    target.titleLabelView = null;
  }
}
