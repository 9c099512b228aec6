/*
 * Marker view the chart shows at a highlighted point. refreshContent writes the value and date
 * into the two TextViews found in the constructor, and getOffset positions the popup.
 */
package com.aw.amirsiddique.recyclerview.util;

import android.content.Context;
import android.widget.TextView;

import com.aw.amirsiddique.recyclerview.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Popup of the portfolio cost/value line chart: the touched value in PKR and its date. Entry X
 * holds epoch milliseconds. The layout needs the TextViews content and date.
 */
public class PortfolioChartMarker extends MarkerView {

    private TextView content;
    private TextView date;
    /**
     * One formatter per marker, used only from refreshContent.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());

    public PortfolioChartMarker(Context context, int layoutResource) {
        super(context, layoutResource);
        content = findViewById(R.id.content);
        date = findViewById(R.id.date);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Grouped with two decimals in the device locale: 1234567.891 shows as "PKR 1,234,567.89"
        // in an English locale.
        content.setText(String.format(Locale.getDefault(), "PKR %,.2f", e.getY()));
        // X is a float, so the millisecond value is converted to long before becoming a Date.
        date.setText(formatter.format(new Date((long) e.getX())));
        // Runs after the text is set so the base class lays out the marker with the new content.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centres the marker horizontally on the point and places it above it.
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
