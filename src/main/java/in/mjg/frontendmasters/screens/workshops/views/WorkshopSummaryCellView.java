/*
 * A list cell that renders a workshop's HTML summary as styled text in one label. canShowData lets
 * callers check, before showing the cell, whether there is any summary text. updateMainUi then
 * reads the Workshop under the key "workshop" from the shared data map and parses its summary into
 * the label.
 */
package in.mjg.frontendmasters.screens.workshops.views;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.widget.TextView;

import butterknife.BindView;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.models.Workshop;

import org.apache.commons.lang3.StringUtils;

public class WorkshopSummaryCellView extends ItemView {
    private static final String TAG = "WorkshopSummaryCellView";

    @BindView(R.id.textLabelView)
    public TextView textLabelView;

    public WorkshopSummaryCellView(Context context, SelectionDelegate selectionDelegate) {
        super(context, selectionDelegate);
    }

    // ===========================================================================================
    // Data Checker
    // ===========================================================================================

    public static Boolean canShowData(Workshop workshop) {
        // False for a null, empty or whitespace-only summary, e.g. "  \n" gives false while
        // "<p>Hi</p>" gives true.
        return (StringUtils.isNotBlank(workshop.getSummary()));
    }

    // ===========================================================================================
    // Initializer
    // ===========================================================================================

    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_workshop_summary_cell);
    }

    // ===========================================================================================
    // Update UI
    // ===========================================================================================

    @Override
    public void updateMainUi() {
        final Workshop workshop = (Workshop) this.data.get("workshop");

        // FROM_HTML_MODE_COMPACT, available from API 24, separates block elements such as
        // paragraphs with single newlines; earlier versions only offer the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.textLabelView.setText(Html.fromHtml(workshop.getSummary(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            this.textLabelView.setText(Html.fromHtml(workshop.getSummary()));
        }
    }
}
