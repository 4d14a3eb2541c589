/*
 * Receives a tap or a long press on the item at a given position.
 */
package in.mjg.frontendmasters.common.interfaces;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
    void onLongItemClick(View view, int position);
}
