/*
 * A list cell showing one workshop's subtitle in a single label. setupUI gives the base class this
 * cell's layout. updateMainUi reads the Workshop stored under the key "workshop" in the shared
 * data map and copies its subtitle into the label.
 */
package in.mjg.frontendmasters.screens.workshops.views;

import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.models.Workshop;

public class WorkshopSubtitleCellView extends ItemView {
    private static final String TAG = "WorkshopSubtitleCellView";

    @BindView(R.id.textLabelView)
    public TextView textLabelView;

    public WorkshopSubtitleCellView(Context context, SelectionDelegate selectionDelegate) {
        super(context, selectionDelegate);
    }

    // ===========================================================================================
    // Initializer
    // ===========================================================================================

    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_workshop_subtitle_cell);
    }

    // ===========================================================================================
    // Update UI
    // ===========================================================================================

    @Override
    public void updateMainUi() {
        // The entry must be present and be a Workshop; otherwise the cast throws
        // ClassCastException or the getSubtitle call hits a null reference.
        final Workshop workshop = (Workshop) this.data.get("workshop");
        this.textLabelView.setText(workshop.getSubtitle());
    }
}
