/*
 * Builds the popup that MPAndroidChart shows over a highlighted entry and fills its content and
 * date TextViews. The type string picks the mode. In "bar" mode, volume is shown in M or K, and
 * the date comes from StockDetailActivityKt.getBarDataList(). In any other mode, X is read as
 * epoch milliseconds. After refreshContent, the offset and draw methods place the box above the
 * point, moved inward near the edges.
 */
package com.aw.amirsiddique.recyclerview.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.widget.TextView;

import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.activities.StockDetailActivityKt;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CustomMarkerView extends MarkerView {

    private TextView content;
    private TextView date;
    private String type;

    public CustomMarkerView(Context context, int layoutResource, String type) {
        super(context, layoutResource);
        content = findViewById(R.id.content);
        date = findViewById(R.id.date);
        this.type = type;
    }

    // runs every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // Example: Y = 1,500,000 gives 1.5 millions and the text "1.5 M". Y = 450,000 gives 0.45,
        // so the else branch shows "450 K".
        if (type.equals("bar")) {
            float millions = e.getY();
            millions = millions / 1000000;
            Log.d("JUI_D", millions + "");
            String text = "";
            if (millions >= 1) {
                // Building from Float.toString keeps the short decimal form. new BigDecimal(float)
                // would hold the float's full binary expansion before rounding to one place.
                BigDecimal bd = new BigDecimal(Float.toString(millions));
                bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
                Log.d("JUI_M", bd + "");
                text = bd + " M";
            } else {
                // The int cast truncates, so Y = 999 shows as "0 K".
                int round = (int) (e.getY() / 1000);
                text = round + " K";
            }
            // X is used as a 1-based position: entry X reads list item X-1, and X above the list
            // size shows "NA". The test is `<=`, so the newest bar (X equal to the size) shows its
            // date.
            if((int) e.getX()<=StockDetailActivityKt.getBarDataList().size())
            {
                // The bar's date is stored as a float of epoch milliseconds and is cast to long to
                // build the Date.
                float barDate =StockDetailActivityKt.getBarDataList().get((int) e.getX()-1).getDate();
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date((long) barDate));
                SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
                Log.d("JHY", formatter.format(cal.getTime()));
                date.setText(formatter.format(cal.getTime()));
            }
            else
            {
               date.setText("NA");
            }
            content.setText(text);
            Log.d("III", text + "");
        } else
        {
            Calendar cal = Calendar.getInstance();
            // Here X itself is the timestamp in milliseconds, and Y is shown in Float's default
            // string form.
            cal.setTime(new Date((long) e.getX()));
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
            Log.d("OYT", formatter.format(cal.getTime()));
            content.setText(e.getY() + "");
            date.setText(formatter.format(cal.getTime()));
            Log.d("III", e + " " + highlight);
        }

        // Called last so the base MarkerView measures and lays out the view with the new text.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float xpos, float ypos) {
        // Anchors the box's bottom centre at the point by shifting it left half its width and up
        // its full height.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        Log.d("BHG", " X: " + posX + " Y: " + posY);

        // Fixed pixel thresholds move the anchor inward. In line mode, posX 70 becomes 150 and
        // posY 100 becomes 220. Bar mode uses its own limits and shifts.
        if (type.equals("line")) {
            if (posX <= 75) {
                posX += 80;
            }
            if (posX >= 990) {
                posX -= 80;
            }
            if (posY <= 105) {
                posY += 120;
            }
        } else {
            if (posX <= 60) {
                posX += 40;
            }
            if (posY <= 160) {
                posY += 100;
            }
            if (posX >= 1010) {
                posX -= 80;
            }
        }
        super.draw(canvas, posX, posY);
    }
}
