/*
 * A list row with a restore button, whose enabled state follows the isRestoring value in its row
 * map. A tap sends ("perform", "action", "restore"), which StoreDataSource.selected handles by
 * running Product.restore.
 */
package in.mjg.frontendmasters.screens.account.views;

import android.content.Context;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;

public class StoreRestoreCellView extends ItemView
{
  private static final String TAG = "StoreRestoreCellView";

  @BindView(R.id.restoreButtonView)
  public Button restoreButtonView;

  // Constructor

  public StoreRestoreCellView(Context context, SelectionDelegate selectionDelegate)
  {
    super(context, selectionDelegate);
  }

  // Event Handlers

  @OnClick(R.id.restoreButtonView)
  void onRestoreButtonViewTap()
  {
    // These strings must match the triple that StoreDataSource.selected checks for.
    this.notifySelectionDelegate("perform", "action", "restore");
  }

  // Override Methods

  protected void setupUI(Context context)
  {
    // Call inherited

    super.setupUI(context, R.layout.view_store_restore_cell);
  }

  public void updateMainUi()
  {
    // Handle data assignment

    Boolean isRestoring = (Boolean)data.get("isRestoring");

    // The button is disabled while a restore is pending, so the cell cannot send another restore
    // event until the rows are rebuilt with the flag false.
    restoreButtonView.setEnabled(!isRestoring);
  }
}
