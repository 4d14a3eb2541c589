/*
 * Shows a path's detail header: image, progress indicator with a percent label, short title, title
 * and description. It follows the same color and percent rules as the path tile. It reads the
 * session map under the key "courseSessions" rather than "sessions", so callers must fill that
 * key. Fields are bound by PathInfoCellView_ViewBinding against the layout named in setupUI.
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

public class PathInfoCellView extends ItemView {

    private static final String TAG = "PathInfoCellView";

    public PathInfoCellView(Context context, SelectionDelegate selectionDelegate) {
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

    @BindView(R.id.descriptionLabelView)
    public TextView descriptionLabelView;

    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_path_info_cell);
    }

    public void updateMainUi() {

        Path path = (Path) data.get("path");
        Map courseSessions = (Map) data.get("courseSessions");

        // The image is resized to 225 by 225, smaller than the 390 by 390 used for the tile.
        Picasso.with(this.getContext()).load(path.getImageUrl()).resize(225, 225).into(this.pathImageView);

        Double progress = path.progress(courseSessions);
        // Truncation means a fraction of 0.995 shows 99, not 100.
        Integer progressPercent = new Double(progress * 100.0).intValue();
        // The primary color is used only for a core path at exactly 100. Otherwise the secondary
        // color string is parsed with Color.parseColor.
        if ("core".equals(path.getType()) && progressPercent == 100) {
            this.progressIndicatorView.setFgColor(getResources().getColor(R.color.primary));
        } else {
            this.progressIndicatorView.setFgColor(Color.parseColor(path.getSecondaryColor()));
        }
        this.progressIndicatorView.setPercent(progressPercent);
        this.progressLabelView.setText(progressPercent + "%");

        this.shortTitleLabelView.setText(path.getShortTitle());
        this.titleLabelView.setText(path.getTitle());

        // The description is the only field this cell shows beyond the tile.
        this.descriptionLabelView.setText(path.getDescription());
    }

}
