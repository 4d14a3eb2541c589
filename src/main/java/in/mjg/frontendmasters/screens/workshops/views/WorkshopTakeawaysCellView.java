/*
 * A list cell showing a workshop's benefits as bulleted text in one label. updateMainUi reads the
 * Workshop under "workshop" from the shared data map, clears the label and appends one line per
 * benefit. The bullet is drawn with a BulletSpan on API 28 and up, and with a plain bullet
 * character on older versions.
 */
package in.mjg.frontendmasters.screens.workshops.views;

import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.widget.TextView;

import butterknife.BindView;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.models.Workshop;

import java.util.Iterator;

public class WorkshopTakeawaysCellView extends ItemView {
    private static final String TAG = "WorkshopTakeawaysCellView";

    @BindView(R.id.textLabelView)
    public TextView textLabelView;

    public WorkshopTakeawaysCellView(Context context, SelectionDelegate selectionDelegate) {
        super(context, selectionDelegate);
    }

    // ===========================================================================================
    // Initializer
    // ===========================================================================================

    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_workshop_takeaways_cell);
    }

    // ===========================================================================================
    // Update UI
    // ===========================================================================================

    @Override
    public void updateMainUi() {
        final Workshop workshop = (Workshop) this.data.get("workshop");

        // Items are appended, so the label must start empty; an empty benefit list leaves it that
        // way.
        this.textLabelView.setText(null);

        // Black, used as the bullet's color in the span below.
        final int textColor = getContext().getResources().getColor(R.color.md_black_1000);

        for (final Iterator<String> benefitsIterator = workshop.getBenefits().iterator(); benefitsIterator.hasNext(); ) {
            final String benefit = benefitsIterator.next();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The three-argument BulletSpan exists from API 28: a 40 px gap between bullet and
                // text, the given color, and a 7 px bullet radius.
                final BulletSpan bulletSpan = new BulletSpan(40, textColor, 7);
                final SpannableString bulletItem = new SpannableString(benefit);
                bulletItem.setSpan(bulletSpan, 0, bulletItem.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.textLabelView.append(bulletItem);
            } else {
                // Without the span, a tab, a bullet character and a space are put in front of the
                // text itself.
                final String bulletItem = "\t\u2022 " + benefit;
                this.textLabelView.append(bulletItem);
            }

            // A newline goes only between items, so the last benefit ends the text.
            if (benefitsIterator.hasNext()) {
                this.textLabelView.append("\n");
            }
        }
    }
}
