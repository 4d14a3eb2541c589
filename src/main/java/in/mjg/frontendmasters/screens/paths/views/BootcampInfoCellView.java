/*
 * Draws one path's summary cell from its data map: the path image, a circular progress indicator
 * with a percent label, and the short and full titles. The progress comes from the path's own
 * calculation over the course sessions map. The indicator color shows whether a core path is
 * complete.
 */
package in.mjg.frontendmasters.screens.paths.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.squareup.picasso.Picasso;
import com.timqi.sectorprogressview.SectorProgressView;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.models.Path;

import java.util.Map;

public class BootcampInfoCellView extends ItemView {
    @BindView(R.id.shortTitleLabelView)
    public TextView shortTitleLabelView;
    @BindView(R.id.progressIndicatorView)
    public SectorProgressView progressIndicatorView;
    @BindView(R.id.progressLabelView)
    public TextView progressLabelView;
    @BindView(R.id.titleLabelView)
    public TextView titleLabelView;
    @BindView(R.id.pathImageView)
    public ImageView pathImageView;

    private static final String TAG = "BootcampInfoCellView";

    public BootcampInfoCellView(Context context, SelectionDelegate selectionDelegate) {
        super(context, selectionDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_bootcamp_info_cell);
    }

    @Override
    public void updateMainUi() {
        Path path = (Path)this.data.get("path");
        // The sessions map is read under the "courseSessions" key and given to path.progress.
        Map<String, CourseSession> courseSessions = (Map<String, CourseSession>)this.data.get("courseSessions");

        // Images are resized to 225 by 225 pixels before they are shown.
        Picasso.with(this.getContext())
                .load(path.getImageUrl())
                .resize(225, 225)
                .into(this.pathImageView);

        Double pathProgress = path.progress(courseSessions);
        // intValue truncates, so a progress of 0.999 gives 99.9 and shows as 99%. Only a progress
        // of exactly 1.0 reaches 100.
        Integer pathProgressPercent = new Double(pathProgress * 100).intValue();

        int progressFgColor;

        // Only a core path at 100% uses the app's primary color. Every other case uses the path's
        // own secondary color string, which Color.parseColor must be able to read or it throws.
        if("core".equals(path.getType()) && pathProgressPercent == 100) {

            // Core path complete - use primary color
            progressFgColor = this.getResources().getColor(R.color.primary);
        }
        else {

            // Core path incomplete or not core path - use path secondary color
            progressFgColor = Color.parseColor(path.getSecondaryColor());
        }

        this.progressIndicatorView.setFgColor(progressFgColor);
        this.progressIndicatorView.setPercent(pathProgressPercent);

        // The label shows the same truncated integer that the indicator uses.
        this.progressLabelView.setText(pathProgressPercent + "%");
        this.shortTitleLabelView.setText(path.getShortTitle());
        this.titleLabelView.setText(path.getTitle());
    }
}
