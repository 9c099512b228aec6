/*
 * Shows the symbol, current value and share of totalValueNow for a tapped pie slice in three text
 * views under rootView. The slice's position in entriesValue comes from the highlight's x, and the
 * IntRef total is read on every tap, so updates made after construction apply.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.util.Log
import android.view.View
import android.widget.TextView
import com.aw.amirsiddique.recyclerview.R
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import kotlin.jvm.internal.Ref

class StockValueChartListener(private val rootView: View, private val entriesValue: ArrayList<PieEntry>, private val totalValueNow: Ref.IntRef) : OnChartValueSelectedListener{

    /**
     * Does nothing here, so the last selected slice's details remain.
     */
    override fun onNothingSelected() {
    }

    override fun onValueSelected(e: Entry?, h: Highlight?) {
        Log.d("CHART_VAL","${e} ${h}")
        rootView.findViewById<TextView>(R.id.symbolText).text = "Symbol Name: " + entriesValue[h!!.getX().toInt()].label
        rootView.findViewById<TextView>(R.id.symbolValue).text = "Revenue Now: " + entriesValue[h.getX().toInt()].value.toInt()
        // For example, 80 over a total of 320 gives 25.0, shown as 25%, and 12.7 would be
        // truncated to 12.
        val percent = ((entriesValue[h.getX().toInt()]).value/totalValueNow.element)*100
        rootView.findViewById<TextView>(R.id.symbolPercentage).text = "Percentage: " + percent.toInt() + "%"
    }

}
