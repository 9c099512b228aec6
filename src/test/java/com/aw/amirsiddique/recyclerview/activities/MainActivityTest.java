package com.aw.amirsiddique.recyclerview.activities;

import static com.aw.amirsiddique.recyclerview.AppTestSupport.idle;
import static com.aw.amirsiddique.recyclerview.AppTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aw.amirsiddique.recyclerview.AppTestSupport;
import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.databases.HistoricalDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String PRICES = """
        {"current-prices": {
           "HBL": {"current": "170.25", "high": "171", "low": "167.9", "LDCP": "168.4", "volume": 2145300,
                   "volumeWithCommas": "2,145,300", "name": "Habib Bank Limited", "sector": "Commercial Banks",
                   "index": "KSE 100", "compliant": 0},
           "LUCK": {"current": "1045", "high": "1050", "low": "1030", "LDCP": "1032.5", "volume": 412600,
                   "volumeWithCommas": "412,600", "name": "Lucky Cement Limited", "sector": "Cement",
                   "index": "KSE 100", "compliant": 1}},
         "symbol_count": 2,
         "Market Status": {"current": 118432.75, "change": "-123.45", "status": "Open"}}
        """;

    @Before
    public void seed() {
        AppTestSupport.reset(PRICES);
    }

    @Test
    public void priceListLoadsFromTheDatabaseAndIsStoredInRoom() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        List<String> rows = rows(activity.findViewById(R.id.recyclerView_main));
        assertEquals(rows.toString(), 2, rows.size());
        assertTrue(rows.toString(), String.join("\n", rows).contains("LUCK | Lucky Cement Limited | 1045.0 | 12.5 1.21%"));
        assertTrue(((TextView) activity.findViewById(R.id.date_textview)).getText().toString().startsWith("Updated at"));
        assertEquals(2, HistoricalDatabase.getDatabase(RuntimeEnvironment.getApplication()).getDAO().getStocksData().size());
    }
}
