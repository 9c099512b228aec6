/*
 * Callback for a tapped or long-pressed list item, identified by position.
 */
package com.aw.amirsiddique.recyclerview.interfaces;

public interface ItemClickListener {
     void onItemClick(int position);
     Boolean onItemLongClick(int position);
}
