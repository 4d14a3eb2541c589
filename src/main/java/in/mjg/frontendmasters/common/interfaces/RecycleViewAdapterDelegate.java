/*
 * Adapter callbacks handed to another object: item count, the view type at each position, and
 * creating and binding ItemViewHolder instances.
 */
package in.mjg.frontendmasters.common.interfaces;

import android.view.ViewGroup;

import in.mjg.frontendmasters.common.adapters.ItemViewHolder;

public interface RecycleViewAdapterDelegate {
    int getItemCount();
    int getItemViewType(int position);
    void onBindViewHolder(ItemViewHolder viewHolder, int position);
    ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
}
