/*
 * Shows a four-button rating prompt and reports the chosen rating through the cell's selection
 * delegate as action "rate", type "app" and a value from "1" to "4". The click handlers are wired
 * by the binding class. setData only stores the map and calls updateMainUi, which is empty because
 * nothing on screen depends on the data.
 */
package in.mjg.frontendmasters.screens.home.views;

import android.content.Context;
import android.widget.Button;

import butterknife.OnClick;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;

import java.util.Map;

public class HomeReviewSolicitationCellView extends ItemView {
  private static final String TAG = "HomeReviewSolicitationC";

  public HomeReviewSolicitationCellView(Context context, SelectionDelegate selectionDelegate) {
    super(context, selectionDelegate);
  }

  /**
   * Ratings run from "1" for angry up to "4" for ecstatic and are sent as strings, not numbers.
   */
  @OnClick(R.id.angryButtonView)
  public void handleAngryButtonTap(Button button) {
    this.notifySelectionDelegate("rate", "app", "1");
  }

  @OnClick(R.id.unhappyButtonView)
  public void handleUnhappyButtonTap(Button button) {
    this.notifySelectionDelegate("rate", "app", "2");
  }

  @OnClick(R.id.happyButtonView)
  public void handleHappyButtonTap(Button button) {
    this.notifySelectionDelegate("rate", "app", "3");
  }

  @OnClick(R.id.ecstaticButtonView)
  public void handleEcstaticButtonTap(Button button) {
    this.notifySelectionDelegate("rate", "app", "4");
  }

  @Override
  public void setData(Map data) {
    super.setData(data);
    updateMainUi();
  }

  @Override
  protected void setupUI(Context context) {
    super.setupUI(context, R.layout.view_home_review_solicitation_cell);
  }

  /**
   * Left empty because the layout's buttons and text need no data.
   */
  @Override
  public void updateMainUi() {
  }
}
