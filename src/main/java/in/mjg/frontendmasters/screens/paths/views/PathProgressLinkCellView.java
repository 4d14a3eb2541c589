/*
 * Draws one segment of a path's vertical progress line as a top and a bottom link. updateMainUi
 * reads a Path under "path" and a Boolean under "on" from the inherited data map, and picks the
 * color with the same three-way rule as PathProgressEndCellView.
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

public class PathProgressLinkCellView extends ItemView {

    private static final String TAG = "PathProgressLinkCellView";

    public PathProgressLinkCellView(Context context, SelectionDelegate selectionDelegate) {
        super(context, selectionDelegate);
    }

    @BindView(R.id.topVerticalLinkView)
    public View topVerticalLinkView;

    @BindView(R.id.bottomVerticalLinkView)
    public View bottomVerticalLinkView;

    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_path_progress_link_cell);
    }

    public void updateMainUi() {
        Path path = (Path) data.get("path");
        Boolean on = (Boolean) data.get("on");

        // "Off" keeps the empty-progress color. When on, core paths get the primary color, and
        // other types get their parsed secondary color.
        int color = getResources().getColor(R.color.colorPathProgressEmpty);
        if (on && "core".equals(path.getType())) {
            color = getResources().getColor(R.color.primary);
        } else if (on) {
            color = Color.parseColor(path.getSecondaryColor());
        }

        // Both halves receive the same color, so the segment reads as one continuous line.
        this.topVerticalLinkView.setBackgroundColor(color);
        this.bottomVerticalLinkView.setBackgroundColor(color);
    }

}
