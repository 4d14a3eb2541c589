/*
 * A card in the workshop list showing a workshop's image, title, description, start date, RSVP
 * marker and first instructor. updateMainUi reads the Workshop under "workshop" and an optional
 * WorkshopSession under "session" from the shared data map, and sets the views from them. Both
 * images load through Picasso with a placeholder. The card switches to the warning color while the
 * workshop is streaming.
 */
package in.mjg.frontendmasters.screens.workshops.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;

import com.squareup.picasso.Picasso;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.models.Instructor;
import in.mjg.frontendmasters.models.Workshop;
import in.mjg.frontendmasters.models.WorkshopSession;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WorkshopsWorkshopCellView extends ItemView {
    private static final String TAG = "WorkshopsWorkshopCellView";

    @BindView(R.id.cardView)
    public CardView cardView;
    @BindView(R.id.workshopImageView)
    public ImageView workshopImageView;
    @BindView(R.id.workshopTitleLabelView)
    public TextView workshopTitleLabelView;
    @BindView(R.id.rsvpWrapperView)
    public View rsvpWrapperView;
    @BindView(R.id.workshopDescriptionLabelView)
    public TextView workshopDescriptionLabelView;
    @BindView(R.id.instructorImageView)
    public ImageView instructorImageView;
    @BindView(R.id.instructorNameLabelView)
    public TextView instructorNameLabelView;
    @BindView(R.id.instructorTaglineLabelView)
    public TextView instructorTaglineLabelView;
    @BindView(R.id.dateLabelView)
    public TextView dateLabelView;

    public WorkshopsWorkshopCellView(Context context, SelectionDelegate selectionDelegate) {
        super(context, selectionDelegate);
    }

    // ===========================================================================================
    // Initializer
    // ===========================================================================================

    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_workshops_workshop_cell);
    }

    // ===========================================================================================
    // Update UI
    // ===========================================================================================

    @Override
    public void updateMainUi() {
        final Workshop workshop = (Workshop) this.data.get("workshop");
        // The session may be absent from the map.
        final WorkshopSession workshopSession = (WorkshopSession) this.data.get("session");

        // A missing session counts as not registered. The RSVP wrapper is GONE unless the session
        // is registered, so it takes no space.
        final Boolean isRegistered = (workshopSession == null) ? false : workshopSession.getRegistered();
        this.rsvpWrapperView.setVisibility(isRegistered ? View.VISIBLE : View.GONE);

        this.workshopTitleLabelView.setText(workshop.getTitle());
        this.workshopDescriptionLabelView.setText(workshop.getDescription());
        {
            // An empty URL is turned into null: Picasso then shows just the placeholder, whereas
            // an empty string would make load throw. The image is resized to 375 by 375 before
            // display.
            final String imageURL = (workshop.getImageUrl() != null && workshop.getImageUrl().length() > 0) ? workshop.getImageUrl() : null;
            Picasso.with(getContext())
                    .load(imageURL)
                    .resize(375, 375)
                    .placeholder(R.drawable.course_image_placeholder)
                    .into(this.workshopImageView);
        }

        // A start date of Long.MAX_VALUE leaves the date label empty. Other values are taken as
        // seconds, multiplied by 1000 into milliseconds, and printed as a two-digit day, a short
        // month name and a four-digit year.
        if (workshop.getStartDate().longValue() == Long.MAX_VALUE) {
            this.dateLabelView.setText(null);
        } else {
            final DateTimeFormatter fmt = DateTimeFormat.forPattern("dd MMM, yyyy");
            this.dateLabelView.setText(fmt.print(workshop.getStartDate() * 1000L));
        }

        // Both branches set a color, so a later update never keeps the highlight from an earlier
        // workshop.
        if (workshop.isStreamingNow()) {
            this.cardView.setCardBackgroundColor(getResources().getColor(R.color.colorWarning));
        } else {
            this.cardView.setCardBackgroundColor(getResources().getColor(R.color.md_white_1000));
        }

        // With no instructors the method stops here, and the instructor labels are not touched.
        if (workshop.getInstructors().size() < 1) {
            return;
        }
        // Only the first instructor in the list is shown.
        final Instructor instructor = workshop.getInstructors().get(0);

        this.instructorNameLabelView.setText(instructor.getName());
        this.instructorTaglineLabelView.setText(instructor.getTagLine());
        {
            // Same empty-to-null rule as the workshop image, but this image is not resized.
            final String imageURL = (instructor.getImageURL() != null && instructor.getImageURL().length() > 0) ? instructor.getImageURL() : null;
            Picasso.with(getContext())
                    .load(imageURL)
                    .placeholder(R.drawable.course_image_placeholder)
                    .into(this.instructorImageView);
        }
    }
}
