/*
 * Callbacks reporting an item dragged between two positions or dismissed at one.
 */
package com.aw.amirsiddique.recyclerview.interfaces;

public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition,int toPosition);
    void onItemDismiss(int position);
}
