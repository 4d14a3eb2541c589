/*
 * Item cell for the start of a path-progress column. On each update it paints a square and a link
 * line in one color chosen from the bound path data.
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

public class PathProgressStartCellView extends ItemView {
    private static final String TAG = "PathProgressStartCellView";

    @BindView(R.id.squareView)
    public HollowSquareView squareView;

    @BindView(R.id.verticalLinkView)
    public View verticalLinkView;

    public PathProgressStartCellView(Context context, SelectionDelegate delegate) {
        super(context, delegate);
    }

    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_path_progress_start_cell);
    }

    @Override
    public void updateMainUi() {
        Path path = (Path) data.get("path");
        // Both keys must be present in data, because on is unboxed in the condition below and a
        // missing value fails there.
        Boolean on = (Boolean) data.get("on");

        // Color is chosen in this order: on with a core path uses the primary color, on with any
        // other type parses the path's secondary color string (which must be a valid color), and
        // off keeps the empty color.
        int drawColor = getResources().getColor(R.color.colorPathProgressEmpty);

        if (on && "core".equals(path.getType())) {
            drawColor = getResources().getColor(R.color.primary);
        } else if (on) {
            drawColor = Color.parseColor(path.getSecondaryColor());
        }

        squareView.setFillColor(drawColor);
        verticalLinkView.setBackgroundColor(drawColor);
    }
}
