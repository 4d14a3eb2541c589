/*
 * Workshop list screen limited to workshops that have already ended. It reuses the
 * WorkshopsActivity setup and supplies its own data source, whose filter narrows the shared
 * workshop list by end time and then either searches it or orders it newest first.
 */
package in.mjg.frontendmasters.screens.workshops;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import in.mjg.frontendmasters.common.interfaces.ScreenDataSourceDelegate;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.models.Workshop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

public class RecentWorkshopsActivity extends WorkshopsActivity implements ScreenDataSourceDelegate {
    private static final String TAG = "RecentWorkshopsActivity";

    public RecentWorkshopsActivity() {
        // Chooses which menu entry is marked as the current screen. It is set in the constructor
        // so it holds before any lifecycle method runs.
        selectedMenuItem = recentWorkshopsMenuItem;
    }

    @Override
    protected void initDataSource() {
        // The activity serves as both the screen delegate and the selection delegate of its data
        // source.
        dataSource = new RecentWorkshopsDataSource(listView, this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        emptyPanelView.setMessage("No recent workshops found");
    }

    class RecentWorkshopsDataSource extends WorkshopsDataSource {
        public RecentWorkshopsDataSource(RecyclerView recyclerView, ScreenDataSourceDelegate mainScreenDelegate, SelectionDelegate selectionDelegate) {
            super(recyclerView, mainScreenDelegate, selectionDelegate);
        }

        @Override
        protected void filter() {
            if (!canShowData()) return;

            // Seconds since the epoch, so end dates are compared in seconds. A workshop ending
            // exactly at now counts as recent.
            final Long now = System.currentTimeMillis() / 1000;
            // allWorkshops itself is replaced by the filtered copy, so later filter calls start
            // from the already narrowed list.
            allWorkshops = new ArrayList<>(Collections2.filter(allWorkshops, new Predicate<Workshop>() {
                @Override
                public boolean apply(Workshop workshop) {
                    return workshop.getEndDate() <= now;
                }
            }));

            if (StringUtils.isNotEmpty(query)) {
                filteredWorkshops = search(query, allWorkshops);
            } else {
                filteredWorkshops = new ArrayList<>(allWorkshops);

                Collections.sort(filteredWorkshops, new Comparator<Workshop>() {
                    @Override
                    public int compare(Workshop lhs, Workshop rhs) {
                        // The reversed comparison sorts by start date descending, so starts 100
                        // and 300 come out as 300, 100.
                        return rhs.getStartDate().compareTo(lhs.getStartDate());
                    }
                });
            }
        }
    }
}
