/*
 * ItemTouchHelper callback that allows long-press dragging of rows sideways and forwards each
 * accepted move to an ItemMoveListener. For holders that implement ItemTouchViewHolder, it calls
 * onSelected when a drag starts and reset when it ends. Swiping is turned off.
 */
package com.braritia.twiddle.adapters;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class TouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemMoveListener adapter;

    public TouchHelperCallback(ItemMoveListener adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags are LEFT and RIGHT; the START and END swipe flags have no effect because
        // isItemViewSwipeEnabled returns false.
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                ItemTouchHelper.START | ItemTouchHelper.END
        );
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // A move between holders whose getItemViewType() values differ is refused, so the adapter only sees
        // moves within one getItemViewType().
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // Both positions are read before the listener reorders anything; returning true tells
        // ItemTouchHelper the move took place.
        adapter.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // At ACTION_STATE_IDLE the drag has ended and viewHolder may be null; the instanceof check
        // also skips null.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchViewHolder) {
                ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
                itemViewHolder.onSelected();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Opacity is restored on every released row, including holders that do not implement
        // ItemTouchViewHolder.
        viewHolder.itemView.setAlpha(1.0f);

        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.reset();
        }
    }
}
