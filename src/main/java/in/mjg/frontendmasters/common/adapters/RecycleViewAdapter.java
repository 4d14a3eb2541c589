/*
 * Passes RecyclerView's adapter callbacks on to a RecycleViewAdapterDelegate such as
 * CollectionDataSource, covering item count, view type, holder creation and binding. The delegate
 * is held weakly. Each callback first checks that the delegate is still reachable, and otherwise
 * answers as an empty list: zero items, view type 0, no binding and a null holder.
 */
package in.mjg.frontendmasters.common.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import in.mjg.frontendmasters.common.interfaces.RecycleViewAdapterDelegate;

import java.lang.ref.WeakReference;

public class RecycleViewAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    /**
     * Weak because the delegate owns this adapter. A strong reference would let the RecyclerView,
     * through its adapter, keep the data source alive.
     */
    private WeakReference<RecycleViewAdapterDelegate> recycleViewAdapterDelegate;
    
    public RecycleViewAdapter(RecycleViewAdapterDelegate recycleViewAdapterDelegate) {
        this.recycleViewAdapterDelegate = new WeakReference<RecycleViewAdapterDelegate>(recycleViewAdapterDelegate);
    }

    @Override
    public int getItemCount() {
        if (getRecycleViewAdapterDelegate() == null)
            return 0;
        return getRecycleViewAdapterDelegate().getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (getRecycleViewAdapterDelegate() == null)
            return 0;
        return getRecycleViewAdapterDelegate().getItemViewType(position);
    }

    protected RecycleViewAdapterDelegate getRecycleViewAdapterDelegate() {
        return recycleViewAdapterDelegate.get();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        if (getRecycleViewAdapterDelegate() == null)
            return;
        getRecycleViewAdapterDelegate().onBindViewHolder(holder, position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (getRecycleViewAdapterDelegate() == null)
            return null;
        return getRecycleViewAdapterDelegate().onCreateViewHolder(viewGroup, viewType);
    }
}
