/*
 * Draws the final marker of a path's vertical progress line, as a filled circle plus a link
 * segment. updateMainUi reads a Path under "path" and a Boolean under "on". It picks one color and
 * applies it to both views, so they always match.
 */
package in.mjg.frontendmasters.screens.paths.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import butterknife.BindView;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.models.Path;

public class PathProgressEndCellView extends ItemView {

    private static final String TAG = "PathProgressEndCellView";

    public PathProgressEndCellView(Context context, SelectionDelegate selectionDelegate) {
        super(context, selectionDelegate);
    }

    @BindView(R.id.circleView)
    public HollowCircleView circleView;

    @BindView(R.id.verticalLinkView)
    public View verticalLinkView;

    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_path_progress_end_cell);
    }

    public void updateMainUi() {
        Path path = (Path) data.get("path");
        // The "on" value is unboxed in the checks below.
        Boolean on = (Boolean) data.get("on");

        // The empty-progress color is the default. It applies whenever "on" is false.
        int color = getResources().getColor(R.color.colorPathProgressEmpty);
        // When on, a core path uses the primary color, and any other path type uses its parsed
        // secondary color.
        if (on && "core".equals(path.getType())) {
            color = getResources().getColor(R.color.primary);
        } else if (on) {
            color = Color.parseColor(path.getSecondaryColor());
        }

        this.circleView.setFillColor(color);
        this.verticalLinkView.setBackgroundColor(color);
    }

}
