/*
 * A list row with fixed content, inflated from view_store_blurb_cell, that carries no data.
 */
package in.mjg.frontendmasters.screens.account.views;

import android.content.Context;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;

public class StoreBlurbCellView extends ItemView
{
  private static final String TAG = "StoreBlurbCellView";

  // Constructor

  public StoreBlurbCellView(Context context, SelectionDelegate selectionDelegate)
  {
    super(context, selectionDelegate);
  }

  // Override Methods

  protected void setupUI(Context context)
  {
    // Call inherited

    super.setupUI(context, R.layout.view_store_blurb_cell);
  }

  /**
   * Nothing to refresh, since the row map holds only its type.
   */
  public void updateMainUi()
  {
  }
}
