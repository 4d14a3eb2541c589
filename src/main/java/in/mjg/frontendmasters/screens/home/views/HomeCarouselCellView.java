/*
 * Base for a titled cell that holds a horizontal RecyclerView and acts as its adapter's delegate.
 * A subclass builds sections, each a map whose "rows" list holds row maps naming a view class
 * under "type". extractViewTypes gives each row class a stable integer view type, and the position
 * lookups walk the sections to map a flat adapter position to a section and a row.
 * onCreateViewHolder builds the row view by reflection, and onBindViewHolder hands it the row map.
 * Selections from rows come back through the selected methods, which track one highlighted
 * position or pass the event up.
 */
package in.mjg.frontendmasters.screens.home.views;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.adapters.ItemViewHolder;
import in.mjg.frontendmasters.common.adapters.RecycleViewAdapter;
import in.mjg.frontendmasters.common.interfaces.RecycleViewAdapterDelegate;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class HomeCarouselCellView extends ItemView implements RecycleViewAdapterDelegate {

    private static final String TAG = "HomeCarouselCellView";

    @BindView(R.id.titleLabelView) public TextView titleLabelView;
    @BindView(R.id.seeAllLabelView) public TextView seeAllLabelView;
    @BindView(R.id.listView) protected RecyclerView listView;

    /**
     * Adapter position of the highlighted row, or -1 when none is highlighted.
     */
    private int selectedPosition = -1;
    /**
     * The two maps are inverses, from row class to view-type number and back. They are never
     * cleared, so a class keeps its number across rebuilds.
     */
    private HashMap<Class, Integer> viewTypeToIndexMap = new HashMap<>();
    private HashMap<Integer, Class> viewIndexToTypeMap = new HashMap<>();
    protected List<Map<String, Object>> sections = new ArrayList<>();
    protected RecycleViewAdapter adapter;

    public HomeCarouselCellView(Context context, SelectionDelegate selectionDelegate) {
        super(context, selectionDelegate);
    }

    /**
     * Must fill sections and run extractViewTypes before the adapter is notified; updateMainUi
     * calls it on each refresh.
     */
    protected abstract void generateViewModel();

    protected void extractViewTypes() {
        // Numbering continues from the current map size, so new classes get fresh numbers. With
        // rows typed A, B, A on an empty map, A gets 0 and B gets 1.
        int index = viewTypeToIndexMap.size();
        for (Map<String, Object> section : sections) {
            List<Map<String, Object>> rows = (List<Map<String, Object>>) section.get("rows");
            for (Map<String, Object> row : rows) {
                Class viewType = (Class)row.get("type");
                if (viewTypeToIndexMap.get(viewType) == null) {
                    viewTypeToIndexMap.put(viewType, index);
                    viewIndexToTypeMap.put(index, viewType);
                    index++;
                }
            }
        }
    }


    //
    // RecyclerView adapter delegate
    //


    public int getItemCount() {
        if (sections == null)  return 0;

        int count = 0;
        for (Map<String, Object> section : sections) {
            List<Object> rows = (List<Object>)section.get("rows");
            // A section with no rows list adds nothing to the count.
            if (rows == null) continue;
            count += rows.size();
        }

        return count;
    }

    public int getItemViewType(int position) {
        int sectionIndex = getSectionIndex(position);
        int rowIndex = getRowIndex(position);

        List<Map<String, Object>>  rows = (List<Map<String, Object>>) sections.get(sectionIndex).get("rows");
        Class viewType = (Class)rows.get(rowIndex).get("type");

        // Unboxing throws a NullPointerException if this row's class was not registered by
        // extractViewTypes.
        int index = viewTypeToIndexMap.get(viewType);
        return index;
    }

    public Map<String, Object> getRow(int position) {
        int sectionIndex = getSectionIndex(position);
        int rowIndex = getRowIndex(position);

        Map<String, Object> section = sections.get(sectionIndex);
        List<Map<String, Object>> rows = (List<Map<String, Object>>)section.get("rows");
        Map<String, Object> row = rows.get(rowIndex);

        return row;
    }

    /**
     * Walks the sections, adding their sizes until the running total passes position. With section
     * sizes 3 and 2, position 4 skips the first section (count 3) and returns 4 - 3 = 1. A
     * position at or past the total returns position minus the total, so position 5 gives 0. Each
     * section needs a rows list.
     */
    public int getRowIndex(int position) {
        if ((sections == null) || (sections.size() < 1)) return 0;
        int count = 0;
        int rowIndex = position;

        for (int sectionIndex = 0; sectionIndex < sections.size(); sectionIndex++) {
            List<Object> rows = (List<Object>) sections.get(sectionIndex).get("rows");
            if ((rows.size() + count) > position) {
                rowIndex = position - count;
                break;
            }
            count += rows.size();
            rowIndex = position - count;
        }

        return rowIndex;
    }

    /**
     * Same walk as getRowIndex. Position 4 with sizes 3 and 2 returns 1, and a position at or past
     * the total returns sections.size().
     */
    public int getSectionIndex(int position) {
        if ((sections == null) || (sections.size() < 1)) return 0;
        int count = 0;
        int sectionIndex = 0;

        for (sectionIndex = 0; sectionIndex < sections.size(); sectionIndex++) {
            List<Object> rows = (List<Object>) sections.get(sectionIndex).get("rows");
            if ((rows.size() + count) > position) {
                return sectionIndex;
            }
            count += rows.size();
        }

        return sectionIndex;
    }

    public void onBindViewHolder(@NonNull ItemViewHolder itemViewHolder, int position) {
        Map<String, Object> data = getRow(position);
        itemViewHolder.setData(data);

        // Every bind resets the flag, so a recycled view never keeps another row's highlight.
        boolean isSelected = (position == selectedPosition);
        itemViewHolder.itemView.setSelected(isSelected);
    }


    @Override
    public @NonNull ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        ItemView containerView = null;
        // i is a value returned by getItemViewType, so this finds the row class registered for it.
        Class viewType = viewIndexToTypeMap.get(i);

        try {
            Context context = this.getContext();
            // Each row class needs a public constructor taking a Context and a SelectionDelegate.
            // This view is passed as that delegate, which needs the subclass to implement
            // SelectionDelegate, as HomeCoursesCellView does. Row selections then arrive at the
            // selected methods below.
            Constructor<?> constructor = viewType.getConstructor(Context.class, SelectionDelegate.class);
            containerView = (ItemView)constructor.newInstance(context, this);
            containerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,RecyclerView.LayoutParams.WRAP_CONTENT));
        } catch (Exception ex) {
            Log.e(TAG, "" + ex.getMessage());
            Log.e(TAG, "" + Log.getStackTraceString(ex));
        }

        return new ItemViewHolder(containerView);
    }

    /**
     * Two-argument selections are passed straight up.
     */
    public void selected(String action, Object value) {
        notifySelectionDelegate(action, value);
    }

    public void selected(String action, String type, Object value) {
        if (action.equals("selected") && type.equals("item")) {
            // For item events value must be a String holding a decimal position, or parsing throws
            // NumberFormatException.
            int position = new Integer((String)value);
            // Moving from 1 to 3 notifies 1 and then 3, so both rows rebind with the new flag.
            // Selecting 3 again, or passing -1, changes nothing.
            if ((position != -1) && (position != selectedPosition)) {
                adapter.notifyItemChanged(selectedPosition);
                selectedPosition = position;
                adapter.notifyItemChanged(selectedPosition);
            }
        } else if (action.equals("unselected") && type.equals("item")) {
            // The old row is rebound so its highlight clears.
            adapter.notifyItemChanged(selectedPosition);
            selectedPosition = -1;
            adapter.notifyItemChanged(selectedPosition);
        } else {
            // Any other action or type goes up to this view's own delegate.
            notifySelectionDelegate(action, type, value);
        }
    }


    //
    // Content
    //


    protected void setupUI(Context context, int layoutId) {
        super.setupUI(context, layoutId);

        // listView is used right after super.setupUI, so it must be bound by that call.
        adapter = new RecycleViewAdapter(this);
        listView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Rows scroll sideways.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(layoutManager);
    }

    @Override
    public void updateMainUi() {
        String title = (String) data.get("title");
        titleLabelView.setText(title);

        // Subclasses rebuild their rows from the same data map here.
        generateViewModel();
    }
}
