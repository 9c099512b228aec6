// Stand-in for MPAndroidChart 3.0.x PieChart (see Chart for what the stand-in does). It keeps
// its centre text and entry-label settings and draws the centre text as its placeholder. A pie
// highlight's x is the slice index; a tap picks the slice by its horizontal position (the width
// is split evenly between the slices).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends Chart<PieData> {

    private CharSequence centerText = "";
    private boolean drawEntryLabels = true;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text == null ? "" : text;
        invalidate();
    }

    public boolean isDrawEntryLabelsEnabled() {
        return drawEntryLabels;
    }

    public void setDrawEntryLabels(boolean enabled) {
        this.drawEntryLabels = enabled;
    }

    public int getEntryLabelColor() {
        return entryLabelColor;
    }

    public void setEntryLabelColor(int color) {
        this.entryLabelColor = color;
    }

    public float getEntryLabelTextSize() {
        return entryLabelTextSize;
    }

    public void setEntryLabelTextSize(float size) {
        this.entryLabelTextSize = size;
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        PieDataSet set = data.getDataSet();
        if (set == null || set.getEntryCount() == 0 || getWidth() <= 0) {
            return null;
        }
        // The slice is picked by splitting the width evenly between slices, unlike MPAndroidChart,
        // which picks it by the touch angle around the centre.
        int index = (int) (x / getWidth() * set.getEntryCount());
        index = Math.max(0, Math.min(set.getEntryCount() - 1, index));
        return new Highlight(index, set.getEntryForIndex(index).getY(), 0);
    }

    @Override
    protected float[] getMarkerPosition(Entry entry, Highlight highlight) {
        // Always the view centre, unlike MPAndroidChart, which places the marker on the selected
        // slice.
        return new float[]{getWidth() / 2f, getHeight() / 2f};
    }

    @Override
    protected void drawPlaceholder(Canvas canvas) {
        textPaint.setColor(Color.DKGRAY);
        canvas.drawText(centerText.toString(), getWidth() / 2f, getHeight() / 2f, textPaint);
    }
}
