/*
 * A workshop detail cell with three labels saying what the workshop includes, when it runs and how
 * it can be attended. updateMainUi calls one method per label. Each method reads the Workshop
 * under "workshop" from the shared data map on its own, so any of them can also be called alone to
 * refresh just its label.
 */
package in.mjg.frontendmasters.screens.workshops.views;

import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.models.Workshop;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class WorkshopWhatWhenWhereCellView extends ItemView {
    private static final String TAG = "WorkshopWhatWhenWhereCellView";

    @BindView(R.id.whatLabelView)
    public TextView whatLabelView;
    @BindView(R.id.whenLabelView)
    public TextView whenLabelView;
    @BindView(R.id.whereLabelView)
    public TextView whereLabelView;

    public WorkshopWhatWhenWhereCellView(Context context, SelectionDelegate selectionDelegate) {
        super(context, selectionDelegate);
    }

    // ===========================================================================================
    // Initializer
    // ===========================================================================================

    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_workshop_what_when_where_cell);
    }

    // ===========================================================================================
    // Update UI
    // ===========================================================================================

    @Override
    public void updateMainUi() {
        updateWhatUi();
        updateWhenUi();
        updateWhereUi();
    }

    public void updateWhatUi() {
        final Workshop workshop = (Workshop) this.data.get("workshop");

        final List<String> texts = new ArrayList<>();
        // A dayDuration of 3 gives "3 Full Day Workshop Sessions"; 1, 0 or a negative value all
        // fall to the singular text.
        if (workshop.dayDuration() > 1) {
            texts.add(workshop.dayDuration() + " Full Day Workshop Sessions");
        } else {
            texts.add("One Full Day Workshop Session");
        }
        // The replay line is always the second line.
        texts.add("Replay Videos (available immediately)");

        this.whatLabelView.setText(StringUtils.join(texts, "\n"));
    }

    public void updateWhenUi() {
        final Workshop workshop = (Workshop) this.data.get("workshop");

        // The date range text comes ready formatted from the model and is shown as is.
        final String dateRange = workshop.formattedDates();

        this.whenLabelView.setText(dateRange);
    }

    public void updateWhereUi() {
        final Workshop workshop = (Workshop) this.data.get("workshop");

        final List<String> texts = new ArrayList<>();
        // Remote workshops get a single streaming line; others get two numbered options, streaming
        // and in-person.
        if (workshop.getRemote()) {
            texts.add("Attend online on our full HD live stream");
        } else {
            texts.add("Option 1: Attend online on our full HD live stream");
            texts.add("Option 2: Attend in-person at HQ in Minneapolis, MN");
        }

        // Lines are joined with single newlines, with none at the end.
        this.whereLabelView.setText(StringUtils.join(texts, "\n"));
    }
}
