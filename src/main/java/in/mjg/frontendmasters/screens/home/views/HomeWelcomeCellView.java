/*
 * Greets the signed-in user by name. updateMainUi reads the "user" entry from the data map and
 * writes "Welcome " followed by the display name into the bound label. setData is not overridden
 * here, so when the label updates depends on ItemView.
 */
package in.mjg.frontendmasters.screens.home.views;

import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.models.User;

public class HomeWelcomeCellView extends ItemView {
  private static final String TAG = HomeWelcomeCellView.class.getSimpleName();

  @BindView(R.id.nameLabelView)
  public TextView nameLabelView;

  public HomeWelcomeCellView(Context context, SelectionDelegate selectionDelegate) {
    super(context, selectionDelegate);
  }

  @Override
  protected void setupUI(Context context) {
    super.setupUI(context, R.layout.view_home_welcome_cell);
  }

  @Override
  public void updateMainUi() {
    User user = (User)data.get("user");
    // String concatenation turns a null display name into "Welcome null" rather than throwing. A
    // missing "user" entry, however, throws on the getDisplayName call.
    nameLabelView.setText("Welcome " + user.getDisplayName());
  }
}
