/*
 * Wraps a banner ad view as a RecyclerView row; it binds no fields of its own.
 */
package com.aw.amirsiddique.recyclerview.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class CommentAdViewHolder extends RecyclerView.ViewHolder {

    CommentAdViewHolder(View view) {
        super(view);
    }

}
