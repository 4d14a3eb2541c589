/*
 * Links the three @BindView fields of PathGroupsGroupHeaderView to views in its layout by id, and
 * nulls them in unbind. The header's layout must be present before construction, since every
 * lookup is required.
 */
package in.mjg.frontendmasters.screens.paths.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class PathGroupsGroupHeaderView_ViewBinding implements Unbinder {
  private PathGroupsGroupHeaderView target;

  @UiThread
  public PathGroupsGroupHeaderView_ViewBinding(PathGroupsGroupHeaderView target) {
    // The header view acts as its own source for the id lookups.
    this(target, target);
  }

  @UiThread
  public PathGroupsGroupHeaderView_ViewBinding(PathGroupsGroupHeaderView target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type makes this throw IllegalStateException, naming the
    // field given in the string.
    target.groupImageView = Utils.findRequiredViewAsType(source, R.id.groupImageView, "field 'groupImageView'", ImageView.class);
    target.nameLabelView = Utils.findRequiredViewAsType(source, R.id.nameLabelView, "field 'nameLabelView'", TextView.class);
    target.descriptionLabelView = Utils.findRequiredViewAsType(source, R.id.descriptionLabelView, "field 'descriptionLabelView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PathGroupsGroupHeaderView target = this.target;
    // Only the first unbind succeeds. Later calls throw because target was cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupImageView = null;
    target.nameLabelView = null;
    target.descriptionLabelView = null;
  }
}
