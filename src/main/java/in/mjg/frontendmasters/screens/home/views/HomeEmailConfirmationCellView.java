/*
 * Shows a fixed email-confirmation cell whose content comes only from its layout. setData stores
 * the map through ItemView and then calls updateMainUi, which is empty here.
 */
package in.mjg.frontendmasters.screens.home.views;

import android.content.Context;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;

import java.util.Map;

public class HomeEmailConfirmationCellView extends ItemView {
  private static final String TAG = HomeEmailConfirmationCellView.class.getSimpleName();

  public HomeEmailConfirmationCellView(Context context, SelectionDelegate selectionDelegate) {
    super(context, selectionDelegate);
  }

  @Override
  public void setData(Map data) {
    super.setData(data);
    updateMainUi();
  }

  @Override
  protected void setupUI(Context context) {
    super.setupUI(context, R.layout.view_home_email_confirmation_cell);
  }

  @Override
  public void updateMainUi() {
  }
}
