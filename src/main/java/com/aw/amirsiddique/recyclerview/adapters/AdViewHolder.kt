package com.aw.amirsiddique.recyclerview.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Display AD parent view
 */
class AdViewHolder(val view: View) : RecyclerView.ViewHolder(view) {}
