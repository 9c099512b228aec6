// Stand-in for MPAndroidChart 3.0.x BarLineChartBase: a chart with x and y axes. Taps and the
// marker position map x and y linearly onto the view's width and height.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean pinchZoom;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoom;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    /** The entry whose x is closest to the tapped x, over all data sets. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        float xMin = data.getXMin();
        float xMax = data.getXMax();
        // The whole view width stands for the data's x range, and the tap's y is unused. The
        // library maps taps through the content area and zoom.
        float xValue = getWidth() <= 0 ? xMin : xMin + (x / getWidth()) * (xMax - xMin);
        Entry best = null;
        int bestSet = -1;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            Entry e = data.getDataSetByIndex(i).getEntryForXValue(xValue);
            if (e != null && (best == null || Math.abs(e.getX() - xValue) < Math.abs(best.getX() - xValue))) {
                best = e;
                bestSet = i;
            }
        }
        return best == null ? null : new Highlight(best.getX(), best.getY(), bestSet);
    }

    @Override
    protected float[] getMarkerPosition(Entry entry, Highlight highlight) {
        // The library puts the marker at the highlight's drawn position. Here the position comes
        // from the entry's values, with the y range stretched to include zero.
        float xMin = data.getXMin();
        float xMax = data.getXMax();
        float yMin = Math.min(0f, data.getYMin());
        float yMax = data.getYMax();
        float px = xMax > xMin ? (entry.getX() - xMin) / (xMax - xMin) * getWidth() : getWidth() / 2f;
        float py = yMax > yMin ? getHeight() - (entry.getY() - yMin) / (yMax - yMin) * getHeight() : getHeight() / 2f;
        return new float[]{px, py};
    }
}
