/*
 * A fixed divider row, inflated from view_store_or_cell, that sits between the purchase and
 * restore rows.
 */
package in.mjg.frontendmasters.screens.account.views;

import android.content.Context;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;

public class StoreOrCellView extends ItemView
{
  private static final String TAG = "StoreOrCellView";

  // Constructor

  public StoreOrCellView(Context context, SelectionDelegate selectionDelegate)
  {
    super(context, selectionDelegate);
  }

  // Override Methods

  protected void setupUI(Context context)
  {
    // Call inherited

    super.setupUI(context, R.layout.view_store_or_cell);
  }

  /**
   * Nothing to refresh, since the row has no data.
   */
  public void updateMainUi()
  {
  }
}
