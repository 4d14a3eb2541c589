/*
 * Fills a list cell from the "workshop" entry of the item's data map: an overview text from the
 * workshop's audience and that audience's prerequisites, one per line, each with a bullet. Both
 * labels are cleared first, so a recycled cell keeps nothing from its previous workshop when the
 * new one has no audience. On API 28 and up each prerequisite carries a BulletSpan; older versions
 * get a tab and a bullet character prefixed as plain text.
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

/**
 * Shows who the workshop is for and its prerequisites as a bulleted block.
 */
public class WorkshopPrerequisitesCellView extends ItemView {
    private static final String TAG = "WorkshopPrerequisitesCellView";

    @BindView(R.id.overviewLabelView)
    public TextView overviewLabelView;
    @BindView(R.id.prerequisitesLabelView)
    public TextView prerequisitesLabelView;

    public WorkshopPrerequisitesCellView(Context context, SelectionDelegate selectionDelegate) {
        super(context, selectionDelegate);
    }

    // ===========================================================================================
    // Initializer
    // ===========================================================================================

    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_workshop_prerequisites_cell);
    }

    // ===========================================================================================
    // Update UI
    // ===========================================================================================

    @Override
    public void updateMainUi() {
        // Expects the data map to hold a non-null Workshop under "workshop" by the time this runs,
        // since getAudience is called on it without a check.
        final Workshop workshop = (Workshop) this.data.get("workshop");

        this.overviewLabelView.setText(null);
        this.prerequisitesLabelView.setText(null);

        final Workshop.Audience audience = workshop.getAudience();
        if (audience == null) {
            return;
        }

        this.overviewLabelView.setText(audience.getOverview());

        final int textColor = getContext().getResources().getColor(R.color.md_black_1000);

        // An empty prerequisites list leaves the prerequisites label empty, as cleared above.
        for (final Iterator<String> prerequisitesIterator = audience.getPrerequisites().iterator(); prerequisitesIterator.hasNext(); ) {
            final String prerequisite = prerequisitesIterator.next();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Gap width 40 px, the black colour read above, bullet radius 7 px. This
                // three-argument constructor is available only from API 28, which is why the
                // version check wraps it.
                final BulletSpan bulletSpan = new BulletSpan(40, textColor, 7);
                final SpannableString bulletItem = new SpannableString(prerequisite);
                // The span covers the whole item text, and exclusive bounds keep it from spreading
                // onto the newline appended after it.
                bulletItem.setSpan(bulletSpan, 0, bulletItem.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.prerequisitesLabelView.append(bulletItem);
            } else {
                this.prerequisitesLabelView.append("\t\u2022 " + prerequisite);
            }

            // The newline goes only between items, so three prerequisites give two line breaks and
            // no empty last line.
            if (prerequisitesIterator.hasNext()) {
                this.prerequisitesLabelView.append("\n");
            }
        }
    }
}
