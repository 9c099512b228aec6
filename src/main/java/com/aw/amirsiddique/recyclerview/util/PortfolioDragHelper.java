/*
 * ItemTouchHelper callback for the portfolio list: vertical dragging is enabled, and every
 * position change goes to the adapter through ItemTouchHelperAdapter.onItemMove.
 */
package com.aw.amirsiddique.recyclerview.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.aw.amirsiddique.recyclerview.interfaces.ItemTouchHelperAdapter;

/**
 * Lets the portfolio rows be dragged up or down after a long press and reports each move to the
 * adapter. Swiping is off, so rows are never dismissed.
 */
public class PortfolioDragHelper extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;

    public PortfolioDragHelper(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Drag flags are up and down and swipe flags are 0, so only vertical reordering is
        // offered.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move happened, so onItemMove must reorder its
        // own data and notify the move itself.
        adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
