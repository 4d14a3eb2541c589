/*
 * A list row that describes the user's subscription. The top label states the level and whether it
 * renews, expired or expires, chosen by user status. The bottom label shows the expiration date,
 * when one exists. Its data comes from the "user" and "subscription" entries that StoreDataSource
 * puts in the row map.
 */
package in.mjg.frontendmasters.screens.account.views;

import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.models.Subscription;
import in.mjg.frontendmasters.models.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class StoreSubscriptionCellView extends ItemView
{
  private static final String TAG = "StoreSubscriptionCellView";

  @BindView(R.id.whatLabelView)
  public TextView whatLabelView;
  @BindView(R.id.whenLabelView)
  public TextView whenLabelView;

  // Constructor

  public StoreSubscriptionCellView(Context context, SelectionDelegate selectionDelegate)
  {
    super(context, selectionDelegate);
  }

  // Override Methods

  protected void setupUI(Context context)
  {
    // Call inherited

    super.setupUI(context, R.layout.view_store_subscription_cell);
  }

  public void updateMainUi()
  {
    // Get data

    User user = (User) data.get("user");
    Subscription subscription = (Subscription) data.get("subscription");

    // Update UI

    this.whatLabelView.setText(null);
    this.whenLabelView.setText(null);
    if (subscription == null) {
      return;
    }
    String whatLabel = "";
    // Status 1 gives "renews on:", 2 gives "expired on:" and 3 gives "expires on:". Any other
    // value leaves the top label as an empty string. user must be non-null here, since getStatus
    // is called on it.
    if (user.getStatus().longValue() == 1L) {
      whatLabel = "Current subscription (" + subscription.getLevelName() + ") renews on:";
    } else if (user.getStatus().longValue() == 2L) {
      whatLabel = "Subscription (" + subscription.getLevelName() + ") expired on:";
    } else if (user.getStatus().longValue() == 3L) {
      whatLabel = "Current subscription (" + subscription.getLevelName() + ") expires on:";
    }
    this.whatLabelView.setText(whatLabel);
    if (subscription.getExpiration() != null) {
      Date date = subscription.getExpiration();
      // The pattern gives the abbreviated month, the day without padding, a comma, then the
      // four-digit year. The result is in the device's default time zone. With no expiration, the
      // bottom label stays empty.
      SimpleDateFormat formatter = new SimpleDateFormat("MMM d',' yyyy");
      formatter.setTimeZone(TimeZone.getDefault());
      this.whenLabelView.setText(formatter.format(date));
    }
  }

}
