/*
 * Callback reporting that an item moved from one position to another.
 */
package com.braritia.twiddle.adapters;

public interface ItemMoveListener {
    void onItemMoved(int fromPosition, int toPosition);
}
