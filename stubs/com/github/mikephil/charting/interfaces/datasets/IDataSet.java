// Stand-in for MPAndroidChart 3.0.x IDataSet: what a chart and its data read from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

public interface IDataSet<T extends Entry> {

    String getLabel();

    int getEntryCount();

    T getEntryForIndex(int index);

    /** The entry whose x equals x, else the one with the closest x; null when empty. */
    T getEntryForXValue(float x);

    int getEntryIndex(Entry e);

    float getYMin();

    float getYMax();

    float getXMin();

    float getXMax();

    boolean isHighlightEnabled();

    void setDrawValues(boolean enabled);

    boolean isDrawValuesEnabled();

    void setValueTextSize(float size);

    float getValueTextSize();

    void setValueFormatter(IValueFormatter formatter);

    IValueFormatter getValueFormatter();

    List<Integer> getColors();
}
