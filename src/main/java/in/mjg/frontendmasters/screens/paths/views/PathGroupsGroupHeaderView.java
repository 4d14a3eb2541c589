/*
 * Renders a path group header with its image, name and description. updateMainUi reads these from
 * a PathGroup stored under "pathGroup" in the inherited data map. Its views are bound by
 * PathGroupsGroupHeaderView_ViewBinding against the layout named in setupUI.
 */
package in.mjg.frontendmasters.screens.paths.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.squareup.picasso.Picasso;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.models.PathGroup;

public class PathGroupsGroupHeaderView extends ItemView {

    private static final String TAG = "PathGroupsGroupHeaderView";

    public PathGroupsGroupHeaderView(Context context, SelectionDelegate selectionDelegate) {
        super(context, selectionDelegate);
    }

    @BindView(R.id.groupImageView)
    public ImageView groupImageView;

    @BindView(R.id.nameLabelView)
    public TextView nameLabelView;

    @BindView(R.id.descriptionLabelView)
    public TextView descriptionLabelView;

    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_path_groups_group_header);
    }

    public void updateMainUi() {

        PathGroup pathGroup = (PathGroup) data.get("pathGroup");

        // No placeholder and no resize are set here, and the URL is passed to Picasso as returned,
        // without the empty-to-null step the course cells use.
        Picasso.with(this.getContext()).load(pathGroup.getImageUrl())
                .into(this.groupImageView);
        this.nameLabelView.setText(pathGroup.getName());
        this.descriptionLabelView.setText(pathGroup.getDescription());
    }

}
