/*
 * Wraps an ItemView as a RecyclerView holder and forwards row maps to the view's setData.
 */
package in.mjg.frontendmasters.common.adapters;

import androidx.recyclerview.widget.RecyclerView;

import in.mjg.frontendmasters.common.views.ItemView;

import java.util.Map;

public class ItemViewHolder extends RecyclerView.ViewHolder {

	public ItemViewHolder(ItemView itemView) {
		super(itemView);
	}

	public void setData(Map data) {
		((ItemView) itemView).setData(data);
	}
}
