/*
 * Connects the activity's annotated fields to the views in its layout and wires the no-video
 * button's click to handleNoVideoButtonTap, after the base binding has handled the base class.
 * Required lookups throw at bind time when an id is missing or has the wrong type, instead of
 * leaving a null field. unbind reverses this: it nulls each field, detaches the click listener and
 * then lets the base binding clean up.
 */
package in.mjg.frontendmasters.screens.workshops;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.activities.ContentActivity_ViewBinding;
import in.mjg.frontendmasters.screens.workshops.views.WorkshopGrandePlayerView;

public class WorkshopActivity_ViewBinding extends ContentActivity_ViewBinding {
  private WorkshopActivity target;

  private View noVideoButtonView;

  @UiThread
  public WorkshopActivity_ViewBinding(WorkshopActivity target) {
    // Binding against the window's decor view searches the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WorkshopActivity_ViewBinding(final WorkshopActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mediaWrapperView = Utils.findRequiredViewAsType(source, R.id.mediaWrapperView, "field 'mediaWrapperView'", ViewGroup.class);
    target.noVideoWrapperView = Utils.findRequiredView(source, R.id.noVideoWrapperView, "field 'noVideoWrapperView'");
    target.noVideoLabelView = Utils.findRequiredViewAsType(source, R.id.noVideoLabelView, "field 'noVideoLabelView'", TextView.class);
    // The button is looked up once and used both for the field and for the click listener.
    view = Utils.findRequiredView(source, R.id.noVideoButtonView, "field 'noVideoButtonView' and method 'handleNoVideoButtonTap'");
    target.noVideoButtonView = Utils.castView(view, R.id.noVideoButtonView, "field 'noVideoButtonView'", Button.class);
    // Kept here so that unbind can still detach the listener after the activity's field is nulled.
    noVideoButtonView = view;
    // Debouncing drops rapid repeat clicks; the clicked view is cast to Button before the handler
    // runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleNoVideoButtonTap(Utils.castParam(clickedView, "doClick", 0, "handleNoVideoButtonTap", 0, Button.class));
      }
    });
    target.playerView = Utils.findRequiredViewAsType(source, R.id.playerView, "field 'playerView'", WorkshopGrandePlayerView.class);
    target.contentWrapperView = Utils.findRequiredViewAsType(source, R.id.contentWrapperView, "field 'contentWrapperView'", ViewGroup.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    WorkshopActivity target = this.target;
    // target doubles as the bound state: null means the bindings are already cleared, so a second
    // unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mediaWrapperView = null;
    target.noVideoWrapperView = null;
    target.noVideoLabelView = null;
    target.noVideoButtonView = null;
    target.playerView = null;
    target.contentWrapperView = null;
    target.listView = null;

    noVideoButtonView.setOnClickListener(null);
    noVideoButtonView = null;

    super.unbind();
  }
}
