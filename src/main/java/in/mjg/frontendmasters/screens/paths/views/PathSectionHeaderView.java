/*
 * Header cell for a path section. On each update it reads name, description, image URL and a
 * gradient flag from its data map, shows the text, loads the image and picks a background.
 */
package in.mjg.frontendmasters.screens.paths.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.squareup.picasso.Picasso;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;

public class PathSectionHeaderView extends ItemView {
    private static final String TAG = "PathSectionHeaderView";

    @BindView(R.id.sectionImageView)
    public ImageView sectionImageView;

    @BindView(R.id.nameLabelView)
    public TextView nameLabelView;

    @BindView(R.id.descriptionLabelView)
    public TextView descriptionLabelView;

    public PathSectionHeaderView(Context context, SelectionDelegate delegate) {
        super(context, delegate);
    }

    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_path_section_header);
    }

    @Override
    public void updateMainUi() {
        String name = (String) data.get("name");
        String description = (String) data.get("description");
        String imageUrl = (String) data.get("imageUrl");
        // shouldShowGradient is unboxed in the if below, so the data must always supply it.
        Boolean shouldShowGradient = (Boolean) data.get("shouldShowGradient");

        // Picasso loads the image asynchronously and scales it to 210 by 210 pixels before placing
        // it in the image view, so the text can appear before the picture does.
        Picasso.with(getContext()).load(imageUrl).resize(210, 210).into(sectionImageView);
        nameLabelView.setText(name);
        descriptionLabelView.setText(description);

        if (shouldShowGradient) {
            this.setBackgroundResource(R.drawable.path_gradient);
        } else {
            // Without the gradient, the header gets a fixed color parsed from a hex string instead
            // of a drawable.
            this.setBackgroundColor(Color.parseColor("#BFBFBF"));
        }
    }
}
