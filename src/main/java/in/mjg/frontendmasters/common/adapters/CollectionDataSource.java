/*
 * Backs a RecyclerView from a list of sections. Each section map holds a "rows" list of row maps,
 * and each row's "type" entry is an ItemView class. The constructor creates a RecycleViewAdapter
 * that calls back into this source and attaches it to the list. generateViewModel assigns view
 * type integers to row classes. The adapter callbacks turn flat positions into section and row
 * indexes, build row views by reflection and bind row maps to them. Cell events arrive through
 * selected, which tracks one selected position and passes other events outward.
 * synchronizeViewModel regenerates the model, refreshes the visible cells and notifies the
 * adapter.
 */
package in.mjg.frontendmasters.common.adapters;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import in.mjg.frontendmasters.common.interfaces.RecycleViewAdapterDelegate;
import in.mjg.frontendmasters.common.interfaces.ScreenDataSourceDelegate;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class CollectionDataSource extends ScreenDataSource implements RecycleViewAdapterDelegate {
    protected RecycleViewAdapter adapter;
    /**
     * -1 means no row is selected. Otherwise it is the flat adapter position that onBindViewHolder
     * marks as selected.
     */
    private int selectedPosition = -1;
    protected RecyclerView listView;

    /**
     * These two maps translate both ways between row classes and the view type integers that
     * RecyclerView hands back. Indexes are dense from 0 and are not removed here, so a class keeps
     * its index across regenerations.
     */
    private HashMap<Class, Integer> viewTypeToIndexMap = new HashMap<>();
    private HashMap<Integer, Class> viewIndexToTypeMap = new HashMap<>();

    protected List<Map<String, Object>> sections = new ArrayList<>();
    /**
     * Holds every cell built by onCreateViewHolder. This class only adds to it.
     */
    protected Set<ItemView> itemViews = new HashSet<>();
    /**
     * Held weakly so this source does not keep the list's context alive. getContext may therefore
     * return null.
     */
    private WeakReference<Context> contextRef;

    public CollectionDataSource(RecyclerView listView, ScreenDataSourceDelegate dataSourceDelegate, SelectionDelegate selectionDelegate) {
        super(dataSourceDelegate, selectionDelegate);
        this.adapter = new RecycleViewAdapter(this);
        this.listView = listView;
        this.contextRef = new WeakReference<Context>(listView.getContext());
        this.listView.setAdapter(this.adapter);
    }

    // Assigns a view type index to every row class not seen before
    protected void extractViewTypes() {
        // Numbering starts at the current map size so that earlier classes keep their indexes. For
        // example, with two classes already known, a newly seen third class gets 2.
        int offset = viewTypeToIndexMap.size();
        for (Map<String, Object> section : sections)
            for (Map<String, Object> row : ((List<Map<String, Object>>) section.get("rows"))) {
                Class type = (Class) row.get("type");
                if (viewTypeToIndexMap.get(type) == null) {
                    viewTypeToIndexMap.put(type, offset);
                    viewIndexToTypeMap.put(offset, type);
                    offset++;
                }
            }
    }

    protected List<ItemView> findTableCellViews(RecyclerView listView) {
        List<ItemView> visibleTableCellViews = new ArrayList<>();
        // Every child is cast, so the list must hold only ItemView children.
        for (int index = 0; index < listView.getChildCount(); index++)
            visibleTableCellViews.add((ItemView) listView.getChildAt(index));
        return visibleTableCellViews;
    }

    @Override
    public void generateViewModel() {
        // When canShowData is false, no view types are registered for the current sections.
        if (!canShowData()) return;
        extractViewTypes();
    }
    
    protected Context getContext() {
        return contextRef.get();
    }

    @Override
    public int getItemCount() {
        if (!canShowData())
            return 0;
        if (sections == null)
            return 0;

        // A section without a rows list counts as zero. For example, sections with 3 rows, no list
        // and 2 rows give 5.
        int count = 0;
        for (Map<String, Object> section : sections) {
            List<Map<String, Object>> rows = (List<Map<String, Object>>) section.get("rows");
            if (rows == null)
                continue;
            count += rows.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int sectionIndex = getSectionIndex(position);
        int rowIndex = getRowIndex(position);
        List<Map<String, Object>> rows = (List<Map<String, Object>>) sections.get(sectionIndex).get("rows");
        Map<String, Object> row = rows.get(rowIndex);
        Class type = (Class) row.get("type");
        // The row's class must already be registered by extractViewTypes, so generateViewModel has
        // to run after the sections change.
        return viewTypeToIndexMap.get(type);
    }
    
    public Set<ItemView> getItemViews() {
        return itemViews;
    }

    public Map<String, Object> getRow(int position) {
        int sectionIndex = getSectionIndex(position);
        int rowIndex = getRowIndex(position);
        // A position past the last row gives -1 from both lookups, so the caller gets null rather
        // than an index error.
        if (sectionIndex == -1 || rowIndex == -1)
            return null;

        List<Map<String, Object>> rows = (List<Map<String, Object>>) sections.get(sectionIndex).get("rows");

        return rows.get(rowIndex);
    }

    public int getRowIndex(int position) {
        if (sections == null || sections.size() < 1)
            return -1;

        // Walks the cumulative row counts. With sections of 2 and 3 rows, position 3 fails 0+2>3,
        // then passes 2+3>3, giving row 3-2=1. getSectionIndex gives section 1 by the same walk.
        int base = 0;
        for (int index = 0; index < sections.size(); index++) {
            List<Map<String, Object>> rows = (List<Map<String, Object>>) sections.get(index).get("rows");

            if (base + rows.size() > position)
                return position - base;

            base += rows.size();
        }
        return -1;
    }

    public int getSectionIndex(int position) {
        if (sections == null || sections.size() < 1)
            return -1;

        int base = 0;
        for (int index = 0; index < sections.size(); index++) {
            List<Map<String, Object>> rows = (List<Map<String, Object>>) sections.get(index).get("rows");

            if (base + rows.size() > position)
                return index;

            base += rows.size();
        }
        return -1;
    }
    
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
        itemViewHolder.setData(getRow(position));
        // The selection state is reapplied on every bind because a recycled holder may still show
        // the highlight of an earlier row.
        itemViewHolder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Class type = viewIndexToTypeMap.get(viewType);
        ItemView cell = null;
        try {
            // Each row class needs a public constructor taking Context and SelectionDelegate. This
            // source is passed as the delegate, so cell events come back through selected.
            cell = (ItemView) type.
                    getConstructor(Context.class, SelectionDelegate.class).
                    newInstance(getContext(), this);
            // Cells span the list's full width and take the height of their content.
            cell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            itemViews.add(cell);
        } catch (Exception e) {
            Log.e(ScreenDataSource.TAG, "" + e.getMessage());
            Log.e(ScreenDataSource.TAG, "" + Log.getStackTraceString(e));
            // A reflection failure is logged and then rethrown, so a row class that can't be built
            // stops the list instead of yielding a null holder.
            throw new IllegalStateException("row class " + type + " can't be built", e);
        }

        return new ItemViewHolder(cell);
    }

    public void refreshVisible() {
        // Rebinds the on-screen cells in place with fresh row maps. Cells without an adapter
        // position, or beyond the current data, are skipped.
        for (ItemView cell : findTableCellViews(listView)) {
            int position = listView.getChildAdapterPosition(cell);
            if (position == RecyclerView.NO_POSITION)
                continue;

            Map<String, Object> row = getRow(position);
            if (row == null)
                continue;

            cell.setData(row);
        }
    }

    @Override
    public void selected(String name, Object data) {
        notifySelectionDelegate(name, data);
    }

    @Override
    public void selected(String name, String attribute, Object data) {
        if (name.equals("selected") && attribute.equals("item")) {
            // The position arrives as a decimal string, the form setSelectedPosition sends.
            // Reselecting the current position does nothing.
            int position = new Integer((String) data);
            if (position != -1 && position != selectedPosition) {
                // The old and new positions are both redrawn so that onBindViewHolder moves the
                // highlight. With no prior selection, the first call gets -1.
                adapter.notifyItemChanged(selectedPosition);
                selectedPosition = position;
                adapter.notifyItemChanged(position);
            }
        } else if (name.equals("unselected") && attribute.equals("item")) {
            adapter.notifyItemChanged(selectedPosition);
            selectedPosition = -1;
            adapter.notifyItemChanged(-1);
        } else {
            // Any event other than an item selection or unselection goes to the outer selection
            // delegate unchanged.
            notifySelectionDelegate(name, attribute, data);
        }
    }

    public void synchronizeViewModel() {
        // The view types must exist before the visible cells rebind and before the adapter asks
        // for the types of new rows.
        generateViewModel();
        refreshVisible();
        adapter.notifyDataSetChanged();
    }
}
