/*
 * Renders one learning path in the home carousel: its image, a sector progress chart with a
 * percentage label, and its short and full titles. updateMainUi reads "path" and "sessions" from
 * the row map that HomePathGroupsCellView builds. It asks the path for its progress against those
 * sessions and uses that one number for the chart, the label and the color choice. The bound
 * fields are public so the binding class can assign them.
 */
package in.mjg.frontendmasters.screens.home.views;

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

public class HomePathGroupsPathCellView extends ItemView {
  private static final String TAG = HomePathGroupsPathCellView.class.getSimpleName();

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

  public HomePathGroupsPathCellView(Context context, SelectionDelegate selectionDelegate) {
    super(context, selectionDelegate);
  }

  @Override
  protected void setupUI(Context context) {
    super.setupUI(context, R.layout.view_home_path_groups_path_cell);
  }

  @Override
  public void updateMainUi() {
    Path path = (Path)data.get("path");
    Map sessions = (Map)data.get("sessions");

    // Picasso loads the image asynchronously and scales it to 390 by 390 pixels before setting it
    // on pathImageView.
    Picasso.with(this.getContext()).
            load(path.getImageUrl()).
            resize(390,390).
            into(pathImageView);

    Double progress = path.progress(sessions);
    // The cast truncates toward zero: a progress of 0.657 gives 65.7 and shows as 65%, so the
    // label reads 100% only when progress is at least 1.0.
    Integer percentage = new Double(progress * 100).intValue();

    // Only a fully complete core path uses the app's primary color. Every other path, including
    // complete non-core ones, uses its secondary color. Color.parseColor throws
    // IllegalArgumentException if that string is not a color it recognises, such as "#RRGGBB".
    if ("core".equals(path.getType()) && percentage == 100) {
      progressIndicatorView.setFgColor(getResources().getColor(R.color.primary));
    } else {
      progressIndicatorView.setFgColor(Color.parseColor(path.getSecondaryColor()));
    }

    progressIndicatorView.setPercent(percentage);
    progressLabelView.setText(percentage + "%");
    shortTitleLabelView.setText(path.getShortTitle());
    titleLabelView.setText(path.getTitle());
  }
}
