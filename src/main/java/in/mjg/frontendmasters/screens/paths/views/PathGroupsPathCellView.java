/*
 * Draws a path tile with its image, a sector progress indicator with a percent label, a short
 * title and a title. updateMainUi takes a Path under "path" and a Map under "sessions" from the
 * inherited data map. The Path turns that map into a completion fraction, which drives both the
 * indicator and its color. The fields are bound by PathGroupsPathCellView_ViewBinding.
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
import in.mjg.frontendmasters.models.Path;

import java.util.Map;

public class PathGroupsPathCellView extends ItemView {

    private static final String TAG = "PathGroupsPathCellView";

    public PathGroupsPathCellView(Context context, SelectionDelegate selectionDelegate) {
        super(context, selectionDelegate);
    }

    @BindView(R.id.pathImageView)
    public ImageView pathImageView;

    @BindView(R.id.progressIndicatorView)
    public SectorProgressView progressIndicatorView;

    @BindView(R.id.progressLabelView)
    public TextView progressLabelView;

    @BindView(R.id.shortTitleLabelView)
    public TextView shortTitleLabelView;

    @BindView(R.id.titleLabelView)
    public TextView titleLabelView;

    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_path_groups_path_cell);
    }

    public void updateMainUi() {

        Path path = (Path) data.get("path");
        // The raw Map is handed unchanged to path.progress, which computes the fraction from it.
        Map sessions = (Map) data.get("sessions");

        Picasso.with(this.getContext()).load(path.getImageUrl()).resize(390, 390).into(this.pathImageView);

        Double progress = path.progress(sessions);
        // The fraction is scaled and truncated, so 0.999 gives 99 and 1.0 gives 100.
        Integer progressPercent = new Double(progress * 100.0).intValue();
        // Only a core path at exactly 100 takes the primary color. Every other case, including a
        // finished non-core path, uses the path's secondary color string, parsed by
        // Color.parseColor.
        if ("core".equals(path.getType()) && progressPercent == 100) {
            this.progressIndicatorView.setFgColor(getResources().getColor(R.color.primary));
        } else {
            this.progressIndicatorView.setFgColor(Color.parseColor(path.getSecondaryColor()));
        }
        this.progressIndicatorView.setPercent(progressPercent);
        // The label shows the same truncated integer as the indicator, for example "99%".
        this.progressLabelView.setText(progressPercent + "%");

        this.shortTitleLabelView.setText(path.getShortTitle());
        this.titleLabelView.setText(path.getTitle());
    }

}
