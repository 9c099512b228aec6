// Stand-in for MPAndroidChart 3.0.x MarkerView: a marker made from a layout. The layout is
// inflated into this RelativeLayout; refreshContent measures and lays it out, and draw paints it
// at the given point moved by the offset (kept inside the chart view when one is set).
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.lang.ref.WeakReference;

public class MarkerView extends RelativeLayout implements IMarker {

    private final MPPointF offset = new MPPointF();
    private WeakReference<Chart<?>> chartView;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        layOut();
    }

    private void layOut() {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    public void setChartView(Chart<?> chart) {
        chartView = new WeakReference<Chart<?>>(chart);
    }

    public Chart<?> getChartView() {
        return chartView == null ? null : chartView.get();
    }

    @Override
    public MPPointF getOffset() {
        return offset;
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF result = new MPPointF(getOffset().x, getOffset().y);
        Chart<?> chart = getChartView();
        // With no chart view set, this stub leaves the offset unclamped on every side, unlike
        // MPAndroidChart, which still moves the marker back inside the left and top edges and
        // clamps only the right and bottom edges against the chart.
        if (chart != null) {
            if (posX + result.x < 0) {
                result.x = -posX;
            } else if (posX + result.x + getWidth() > chart.getWidth()) {
                result.x = chart.getWidth() - posX - getWidth();
            }
            if (posY + result.y < 0) {
                result.y = -posY;
            } else if (posY + result.y + getHeight() > chart.getHeight()) {
                result.y = chart.getHeight() - posY - getHeight();
            }
        }
        return result;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        layOut();
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF drawOffset = getOffsetForDrawingAtPoint(posX, posY);
        int saved = canvas.save();
        canvas.translate(posX + drawOffset.x, posY + drawOffset.y);
        draw(canvas);
        canvas.restoreToCount(saved);
    }
}
