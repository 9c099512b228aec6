package com.aw.amirsiddique.recyclerview.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * filler views
 */
class BlankHolder(val view: View) : RecyclerView.ViewHolder(view) {
}
