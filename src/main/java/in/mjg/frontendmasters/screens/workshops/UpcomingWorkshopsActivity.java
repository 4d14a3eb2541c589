/*
 * Workshop list screen limited to workshops whose end time is still in the future. On each filter
 * its data source narrows the shared list by end time, then passes a query to search or, without
 * one, orders the list by soonest start.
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

public class UpcomingWorkshopsActivity extends WorkshopsActivity implements ScreenDataSourceDelegate {
    private static final String TAG = "UpcomingWorkshopsActivity";

    public UpcomingWorkshopsActivity() {
        selectedMenuItem = upcomingWorkshopsMenuItem;
    }

    @Override
    protected void initDataSource() {
        // Passes this activity as both delegate arguments of the data source.
        dataSource = new UpcomingWorkshopsDataSource(listView, this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        emptyPanelView.setMessage("No upcoming workshops found");
    }

    class UpcomingWorkshopsDataSource extends WorkshopsDataSource {
        public UpcomingWorkshopsDataSource(RecyclerView recyclerView, ScreenDataSourceDelegate mainScreenDelegate, SelectionDelegate selectionDelegate) {
            super(recyclerView, mainScreenDelegate, selectionDelegate);
        }

        @Override
        protected void filter() {
            // Returns before touching either list when the data source is not ready, leaving the
            // previous results in place.
            if (!canShowData()) return;

            final Long now = System.currentTimeMillis() / 1000;
            allWorkshops = new ArrayList<>(Collections2.filter(allWorkshops, new Predicate<Workshop>() {
                @Override
                public boolean apply(Workshop workshop) {
                    // This strict comparison is the complement of the recent screen's: with now at
                    // 1000, an end of 1000 is excluded here and an end of 1001 is kept.
                    return workshop.getEndDate() > now;
                }
            }));

            if (StringUtils.isNotEmpty(query)) {
                // With a query, the search result is used in the order it is returned, without the
                // date sort below.
                filteredWorkshops = search(query, allWorkshops);
            } else {
                filteredWorkshops = new ArrayList<>(allWorkshops);

                Collections.sort(filteredWorkshops, new Comparator<Workshop>() {
                    @Override
                    public int compare(Workshop lhs, Workshop rhs) {
                        // Ascending start date puts the earliest upcoming workshop first, so
                        // starts 300 and 100 come out as 100, 300.
                        return lhs.getStartDate().compareTo(rhs.getStartDate());
                    }
                });
            }
        }
    }
}
