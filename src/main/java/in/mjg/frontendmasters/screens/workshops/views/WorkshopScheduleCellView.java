/*
 * Renders a workshop's agenda as two texts: the overview with blank lines between its paragraphs,
 * and a schedule of times and entries grouped by day. updateMainUi reads the Workshop stored under
 * "workshop" in the shared data map and clears both labels. It then builds the schedule by
 * appending styled pieces to one TextView, day by day and time by time. setupUI passes this cell's
 * layout to the base class.
 */
package in.mjg.frontendmasters.screens.workshops.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.widget.TextView;

import butterknife.BindView;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.models.Workshop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WorkshopScheduleCellView extends ItemView {
    private static final String TAG = "WorkshopScheduleCellView";

    @BindView(R.id.overviewLabelView)
    public TextView overviewLabelView;
    @BindView(R.id.scheduleLabelView)
    public TextView scheduleLabelView;

    public WorkshopScheduleCellView(Context context, SelectionDelegate selectionDelegate) {
        super(context, selectionDelegate);
    }

    // ===========================================================================================
    // Initializer
    // ===========================================================================================

    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_workshop_schedule_cell);
    }

    // ===========================================================================================
    // Update UI
    // ===========================================================================================

    @Override
    public void updateMainUi() {
        final Workshop workshop = (Workshop) this.data.get("workshop");

        // The schedule is built with append, so both labels must start empty; with no agenda they
        // stay that way.
        this.overviewLabelView.setText(null);
        this.scheduleLabelView.setText(null);

        final Workshop.Agenda agenda = workshop.getAgenda();
        if (agenda == null) {
            return;
        }

        // Runs of CR and LF count as one break, so "a\r\n\r\nb" splits into ["a","b"] and is
        // rejoined below as "a\n\nb".
        final String[] overviewLines = agenda.getOverview().split("[\r\n]+");
        final String overview = (overviewLines != null && overviewLines.length > 0) ? StringUtils.join(overviewLines, "\n\n") : "";
        this.overviewLabelView.setText(overview);

        // Schedule keys are read as four-digit 24-hour times and printed on a 12-hour clock with a
        // halfday marker, e.g. "1330" becomes "01:30 PM ".
        final DateTimeFormatter timeInputParser = DateTimeFormat.forPattern("HHmm");
        final DateTimeFormatter timeOutputFormatter = DateTimeFormat.forPattern("hh:mm aa ");

        int dayIndex = 0;
        for (final Iterator<Map<String, String>> daysIterator = agenda.getSchedule().iterator(); daysIterator.hasNext(); ) {
            final Map<String, String> daySchedule = daysIterator.next();

            // Day headers appear only when the agenda has more than one day; dayIndex is
            // pre-incremented, so the first header reads "Day 1".
            if (agenda.getSchedule().size() > 1) {
                final SpannableString dayHeaderText = new SpannableString("Day " + (++dayIndex));
                dayHeaderText.setSpan(new StyleSpan(Typeface.BOLD), 0, dayHeaderText.length(), 0);
                this.scheduleLabelView.append(dayHeaderText);
                this.scheduleLabelView.append("\n\n");
            }

            // Keys are ordered as strings, which puts zero-padded HHmm times in clock order, e.g.
            // "0900" before "1300".
            final List<String> sortedTimes = new ArrayList<>(daySchedule.keySet());
            Collections.sort(sortedTimes);
            for (final Iterator<String> timesIterator = sortedTimes.iterator(); timesIterator.hasNext(); ) {
                final String time = timesIterator.next();
                final LocalTime localTime = timeInputParser.parseLocalTime(time);
                final String timeText = timeOutputFormatter.print(localTime);

                final SpannableString timeAttributedText = new SpannableString(timeText + " ");
                // Bold and monospace cover the time and the extra space after it, so the entry
                // text appended next keeps the label's normal style.
                timeAttributedText.setSpan(new StyleSpan(Typeface.BOLD), 0, timeAttributedText.length(), 0);
                timeAttributedText.setSpan(new TypefaceSpan("monospace"), 0, timeAttributedText.length(), 0);
                this.scheduleLabelView.append(timeAttributedText);
                this.scheduleLabelView.append(daySchedule.get(time));
                // Separators go only between entries and between days, so the schedule never ends
                // with a trailing newline.
                if (timesIterator.hasNext()) {
                    this.scheduleLabelView.append("\n");
                }
            }

            if (daysIterator.hasNext()) {
                this.scheduleLabelView.append("\n\n");
            }
        }
    }
}
