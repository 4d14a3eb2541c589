/*
 * Builds a horizontal carousel of core learning paths from the cell's data map. generateViewModel
 * reads "pathGroups" and "courseSessions" and picks the core group. It turns each path in that
 * group into a row map rendered by HomePathGroupsPathCellView. It then replaces sections with a
 * single section, refreshes view types and the adapter, and scrolls back to the start. Every row
 * gets the same sessions map, so each path cell can compute its own progress.
 */
package in.mjg.frontendmasters.screens.home.views;

import android.content.Context;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.models.Path;
import in.mjg.frontendmasters.models.PathGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePathGroupsCellView extends HomeCarouselCellView implements SelectionDelegate {
  private static final String TAG = HomePathGroupsCellView.class.getSimpleName();

  public HomePathGroupsCellView(Context context, SelectionDelegate selectionDelegate) {
    super(context, selectionDelegate);
  }

  @Override
  protected void generateViewModel() {
    List<PathGroup> pathGroups = (List<PathGroup>)data.get("pathGroups");
    final Map courseSessions = (Map)data.get("courseSessions");
    final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

    // A group counts as core only by the type of its first path. The first matching group is used,
    // and later groups are ignored.
    PathGroup corePathGroup = Iterables.tryFind(pathGroups, new Predicate<PathGroup>() {
      @Override
      public boolean apply(PathGroup input) {
        return input.getPaths().get(0).getType().equals("core");
      }
    }).orNull();

    for (final Path path : corePathGroup.getPaths()) {
      // The "type" entry carries the class of the cell that renders the row, next to the path and
      // the shared sessions map.
      rows.add(new HashMap<String, Object>() {{
        put("type", HomePathGroupsPathCellView.class);
        put("path", path);
        put("sessions", courseSessions);
        // The tap details travel with the row: action "view", type "path" and the path's hash as
        // the value.
        put("tap", new HashMap<String, Object>() {{
          put("action", "view");
          put("type", "path");
          put("value", path.getHash());
        }});
      }});
    }

    // sections is replaced rather than appended to, so each call rebuilds the list instead of
    // stacking duplicate sections.
    this.sections = new ArrayList<>();
    this.sections.add(new HashMap<String, Object>() {{
      put("rows", rows);
    }});

    // View types are extracted from the new sections before the adapter is notified. The list then
    // returns to its first item, so a rebuilt carousel never keeps the old scroll offset.
    extractViewTypes();
    adapter.notifyDataSetChanged();
    listView.scrollToPosition(0);
  }

  @Override
  protected void setupUI(Context context) {
    super.setupUI(context, R.layout.view_home_path_groups_cell);
  }

  @Override
  public void updateMainUi() {
    super.updateMainUi();
  }
}
