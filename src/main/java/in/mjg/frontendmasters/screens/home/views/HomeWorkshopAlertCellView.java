/*
 * Announces a workshop that can be watched now. setData stores the map through ItemView and then
 * calls updateMainUi right away. updateMainUi builds the message from the "workshop" entry's title
 * and puts it in the bound details label.
 */
package in.mjg.frontendmasters.screens.home.views;

import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.models.Workshop;

import java.util.Map;

public class HomeWorkshopAlertCellView extends ItemView {
  private static final String TAG = HomeWorkshopAlertCellView.class.getSimpleName();

  /**
   * Protected rather than public, yet still assignable by the binding class because both share
   * this package.
   */
  @BindView(R.id.detailsLabelView)
  protected TextView detailsLabelView;

  public HomeWorkshopAlertCellView(Context context, SelectionDelegate selectionDelegate) {
    super(context, selectionDelegate);
  }

  @Override
  public void setData(Map data) {
    // Updates the label on every new data map, so a reused cell never keeps an earlier workshop's
    // text.
    super.setData(data);
    updateMainUi();
  }

  @Override
  protected void setupUI(Context context) {
    super.setupUI(context, R.layout.view_home_workshop_alert_cell);
  }

  @Override
  public void updateMainUi() {
    Workshop workshop = (Workshop)data.get("workshop");
    // The title sits inside curly quotes: a title "Intro" shows as Tune in to watch “Intro” now!
    detailsLabelView.setText("Tune in to watch “" + workshop.getTitle() + "” now!");
  }
}
