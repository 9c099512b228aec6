// Stand-in for MPAndroidChart 3.0.x Chart: a plain View that keeps what the code sets (data,
// description, legend, x axis, marker, listener, texts) and draws only a placeholder: the
// no-data text without data, else a light frame, plus the marker at a selected value.
//
// Selection: highlightValue(Highlight, true) (or highlightValue(x, dataSetIndex), or a tap on
// the view) selects the entry the highlight names, refreshes the marker's content with it
// (marker.refreshContent(entry, highlight), when a marker is set and markers are drawn) and calls
// the listener's onValueSelected(entry, highlight); a highlight naming no entry clears the
// selection and calls onNothingSelected.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    protected T data;
    private Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.DKGRAY;
    private boolean touchEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private boolean drawMarkers = true;
    private IMarker marker;
    private OnChartValueSelectedListener selectionListener;
    private Highlight[] highlighted;
    private Entry highlightedEntry;
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint();

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.LTGRAY);
    }

    // ---------------------------------------------------------------- data

    public T getData() {
        return data;
    }

    /** Sets the data; any selection of the old data is dropped. */
    public void setData(T data) {
        this.data = data;
        highlighted = null;
        highlightedEntry = null;
        invalidate();
    }

    /** Removes the data and the selection. */
    public void clear() {
        setData(null);
    }

    public boolean isEmpty() {
        return data == null || data.getEntryCount() <= 0;
    }

    // ---------------------------------------------------------------- parts and settings

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public String getNoDataText() {
        return noDataText;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
        invalidate();
    }

    public int getNoDataTextColor() {
        return noDataTextColor;
    }

    public void setNoDataTextColor(int color) {
        this.noDataTextColor = color;
        invalidate();
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTapEnabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTapEnabled = enabled;
    }

    public boolean isDrawMarkersEnabled() {
        return drawMarkers;
    }

    public void setDrawMarkers(boolean enabled) {
        this.drawMarkers = enabled;
    }

    public IMarker getMarker() {
        return marker;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
        // Also ties a MarkerView to this chart. The library's setMarker leaves that to the
        // caller's setChartView.
        if (marker instanceof MarkerView) {
            ((MarkerView) marker).setChartView(this);
        }
    }

    /** Same as getMarker. */
    public IMarker getMarkerView() {
        return getMarker();
    }

    /** Same as setMarker. */
    public void setMarkerView(IMarker marker) {
        setMarker(marker);
    }

    public OnChartValueSelectedListener getOnChartValueSelectedListener() {
        return selectionListener;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    /** There is no animation; the chart is just redrawn. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /** There is no animation; the chart is just redrawn. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    // ---------------------------------------------------------------- selection

    /** Selects the entry at x in the given data set and tells the listener. */
    public void highlightValue(float x, int dataSetIndex) {
        highlightValue(x, dataSetIndex, true);
    }

    public void highlightValue(float x, int dataSetIndex, boolean callListener) {
        if (data == null || dataSetIndex < 0 || dataSetIndex >= data.getDataSetCount()) {
            highlightValue(null, callListener);
        } else {
            highlightValue(new Highlight(x, Float.NaN, dataSetIndex), callListener);
        }
    }

    /** Selects the highlighted entry without telling the listener. */
    public void highlightValue(Highlight highlight) {
        highlightValue(highlight, false);
    }

    /**
     * Selects the entry the highlight names (null clears the selection), refreshes the marker
     * with it and, when callListener is set, tells the listener.
     */
    public void highlightValue(Highlight highlight, boolean callListener) {
        Entry entry = highlight == null || data == null ? null : data.getEntryForHighlight(highlight);
        if (entry == null) {
            highlighted = null;
            highlightedEntry = null;
        } else {
            if (Float.isNaN(highlight.getY())) {
                highlight = new Highlight(highlight.getX(), entry.getY(),
                        highlight.getDataSetIndex(), highlight.getStackIndex());
            }
            highlighted = new Highlight[]{highlight};
            highlightedEntry = entry;
            if (marker != null && drawMarkers) {
                // Refreshed once when a value is selected. The library refreshes the marker during
                // each draw instead.
                marker.refreshContent(entry, highlight);
            }
        }
        if (callListener && selectionListener != null) {
            if (entry == null) {
                selectionListener.onNothingSelected();
            } else {
                selectionListener.onValueSelected(entry, highlight);
            }
        }
        invalidate();
    }

    /** The current selection, or null. */
    public Highlight[] getHighlighted() {
        return highlighted;
    }

    public boolean valuesToHighlight() {
        return highlighted != null && highlighted.length > 0;
    }

    /** The highlight for a tap at this point, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** Where the marker for this selected entry is drawn. */
    protected abstract float[] getMarkerPosition(Entry entry, Highlight highlight);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        // Any ACTION_UP counts as a tap, and drags and pinches do nothing. Tapping the selected
        // value selects it again instead of clearing it, as the library's tap handling does.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (highlightPerTapEnabled && !isEmpty()) {
                highlightValue(getHighlightByTouchPoint(event.getX(), event.getY()), true);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    // ---------------------------------------------------------------- placeholder drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            textPaint.setColor(noDataTextColor);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, framePaint);
        drawPlaceholder(canvas);
        if (marker != null && drawMarkers && valuesToHighlight() && highlightedEntry != null) {
            float[] pos = getMarkerPosition(highlightedEntry, highlighted[0]);
            marker.draw(canvas, pos[0], pos[1]);
        }
    }

    /** Extra placeholder content of a chart type. */
    protected void drawPlaceholder(Canvas canvas) {
    }
}
