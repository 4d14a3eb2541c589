/*
 * Attaches the five display views of a HomePathGroupsPathCellView by id: the path image, the
 * SectorProgressView, the percentage label and the two title labels. unbind clears them again. The
 * one-argument constructor looks the views up under the cell itself. Any missing id or mismatched
 * type fails at bind time, before updateMainUi can touch a field. After unbind, every field is
 * null, so the cell must not be updated again until it is rebound.
 */
package in.mjg.frontendmasters.screens.home.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.timqi.sectorprogressview.SectorProgressView;

import in.mjg.frontendmasters.R;

public class HomePathGroupsPathCellView_ViewBinding implements Unbinder {
  private HomePathGroupsPathCellView target;

  @UiThread
  public HomePathGroupsPathCellView_ViewBinding(HomePathGroupsPathCellView target) {
    this(target, target);
  }

  @UiThread
  public HomePathGroupsPathCellView_ViewBinding(HomePathGroupsPathCellView target, View source) {
    this.target = target;

    target.pathImageView = Utils.findRequiredViewAsType(source, R.id.pathImageView, "field 'pathImageView'", ImageView.class);
    // The progress chart must be a SectorProgressView, or the typed lookup throws.
    target.progressIndicatorView = Utils.findRequiredViewAsType(source, R.id.progressIndicatorView, "field 'progressIndicatorView'", SectorProgressView.class);
    target.progressLabelView = Utils.findRequiredViewAsType(source, R.id.progressLabelView, "field 'progressLabelView'", TextView.class);
    target.shortTitleLabelView = Utils.findRequiredViewAsType(source, R.id.shortTitleLabelView, "field 'shortTitleLabelView'", TextView.class);
    target.titleLabelView = Utils.findRequiredViewAsType(source, R.id.titleLabelView, "field 'titleLabelView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomePathGroupsPathCellView target = this.target;
    // Unbinding twice is rejected: the first call leaves target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The target was copied to a local first, so its fields can still be cleared after this.target
    // is nulled.
    target.pathImageView = null;
    target.progressIndicatorView = null;
    target.progressLabelView = null;
    target.shortTitleLabelView = null;
    target.titleLabelView = null;
  }
}
