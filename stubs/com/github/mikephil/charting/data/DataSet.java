// Stand-in for MPAndroidChart 3.0.x DataSet: a labelled list of entries with its style settings.
// The entry list is kept by reference, and minimum/maximum are computed on each call.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    protected List<T> values;
    private String label;
    private List<Integer> colors = new ArrayList<>();
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 10f;
    private boolean drawValues = true;
    private boolean drawIcons = true;
    private boolean highlightEnabled = true;
    private int highLightColor = Color.DKGRAY;
    private IValueFormatter valueFormatter;

    public DataSet(List<T> values, String label) {
        this.values = values == null ? new ArrayList<T>() : values;
        this.label = label;
        colors.add(Color.rgb(140, 180, 230));
    }

    public List<T> getValues() {
        return values;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return values.get(index);
    }

    @Override
    public T getEntryForXValue(float x) {
        T closest = null;
        for (T e : values) {
            if (e.getX() == x) {
                return e;
            }
            if (closest == null || Math.abs(e.getX() - x) < Math.abs(closest.getX() - x)) {
                closest = e;
            }
        }
        return closest;
    }

    @Override
    public int getEntryIndex(Entry e) {
        return values.indexOf(e);
    }

    @Override
    public float getYMin() {
        // Gives 0 for an empty set, here and in the three methods below; MPAndroidChart then gives
        // Float.MAX_VALUE for minima and -Float.MAX_VALUE for maxima.
        if (values.isEmpty()) return 0f;
        float min = Float.MAX_VALUE;
        for (T e : values) min = Math.min(min, e.getY());
        return min;
    }

    @Override
    public float getYMax() {
        if (values.isEmpty()) return 0f;
        float max = -Float.MAX_VALUE;
        for (T e : values) max = Math.max(max, e.getY());
        return max;
    }

    @Override
    public float getXMin() {
        if (values.isEmpty()) return 0f;
        float min = Float.MAX_VALUE;
        for (T e : values) min = Math.min(min, e.getX());
        return min;
    }

    @Override
    public float getXMax() {
        if (values.isEmpty()) return 0f;
        float max = -Float.MAX_VALUE;
        for (T e : values) max = Math.max(max, e.getX());
        return max;
    }

    @Override
    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setColors(int... colors) {
        List<Integer> list = new ArrayList<>();
        for (int c : colors) list.add(c);
        this.colors = list;
    }

    /** The first colour. */
    public int getColor() {
        // Black when the list is empty; MPAndroidChart reads the first colour without that check.
        return colors.isEmpty() ? Color.BLACK : colors.get(0);
    }

    public void setColor(int color) {
        List<Integer> list = new ArrayList<>();
        list.add(color);
        this.colors = list;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    @Override
    public float getValueTextSize() {
        return valueTextSize;
    }

    @Override
    public void setValueTextSize(float size) {
        // Stored as given; MPAndroidChart converts the size from dp to pixels.
        this.valueTextSize = size;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    @Override
    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isDrawIconsEnabled() {
        return drawIcons;
    }

    public void setDrawIcons(boolean enabled) {
        this.drawIcons = enabled;
    }

    @Override
    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        this.highlightEnabled = enabled;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public void setHighLightColor(int color) {
        this.highLightColor = color;
    }

    @Override
    public IValueFormatter getValueFormatter() {
        // Null until set, unlike MPAndroidChart, which then returns a default formatter.
        return valueFormatter;
    }

    @Override
    public void setValueFormatter(IValueFormatter formatter) {
        // A null formatter is stored here; MPAndroidChart ignores null.
        this.valueFormatter = formatter;
    }

    @Override
    public String toString() {
        return "DataSet, label: " + label + ", entries: " + values.size();
    }
}
