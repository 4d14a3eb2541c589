/*
 * A list row with a purchase button. A tap sends ("perform", "action", "purchase") to the
 * selection delegate. In the store screen that event passes through StoreDataSource to
 * StoreActivity, which opens the join page.
 */
package in.mjg.frontendmasters.screens.account.views;

import android.content.Context;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;

public class StorePurchaseCellView extends ItemView
{
  private static final String TAG = "StorePurchaseCellView";

  @BindView(R.id.purchaseButtonView)
  public Button purchaseButtonView;

  // Constructor

  public StorePurchaseCellView(Context context, SelectionDelegate selectionDelegate)
  {
    super(context, selectionDelegate);
  }

  // Event Handlers

  @OnClick(R.id.purchaseButtonView)
  void onPurchaseButtonViewTap()
  {
    // The exact strings must match the triple that StoreActivity.selected checks for.
    this.notifySelectionDelegate("perform", "action", "purchase");
  }

  // Override Methods

  protected void setupUI(Context context)
  {
    // Call inherited

    super.setupUI(context, R.layout.view_store_purchase_cell);
  }

  /**
   * Nothing to refresh, since the row map holds only its type.
   */
  public void updateMainUi()
  {
  }
}
