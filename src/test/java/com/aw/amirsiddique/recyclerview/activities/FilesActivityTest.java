/*
 * Checks that the files screen lists the exported spreadsheets it finds in the app's files
 * directory, each with a date taken from its name, and leaves other files out. The test creates
 * empty files and starts the activity. It then renders every adapter row and compares the set of
 * "name | date" strings.
 */
package com.aw.amirsiddique.recyclerview.activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aw.amirsiddique.recyclerview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class FilesActivityTest {

    /** The exported sheets are listed, each with the day it was made; other files are left out. */
    @Test
    public void listsTheExportsWithTheDateEachWasMade() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Each export name embeds epoch milliseconds parsed from a local date and time, and the
        // screen must turn that number back into a day/month/year string.
        long march = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2025-03-04 10:30").getTime();
        long november = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2025-11-20 18:05").getTime();
        // The pdf name does not follow the export pattern and must not be listed.
        for (String name : new String[]{"portfolio_data_" + march + ".xlsx", "trades_data_" + november + ".xlsx", "HBL_notification_7.pdf"})
            new File(context.getFilesDir(), name).createNewFile();

        FilesActivity activity = Robolectric.buildActivity(FilesActivity.class, new Intent(context, FilesActivity.class)).setup().get();

        ListView list = activity.findViewById(R.id.fileList);
        ListAdapter adapter = list.getAdapter();
        // A sorted set is used because the order of the rows is not part of the check.
        Set<String> shown = new TreeSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView with no view to reuse builds each row directly, so no layout pass is needed
            // to read it.
            android.view.View row = adapter.getView(i, null, list);
            shown.add(((TextView) row.findViewById(R.id.fileName)).getText() + " | " + ((TextView) row.findViewById(R.id.downloadDate)).getText());
        }
        assertEquals(Set.of("portfolio_data_" + march + ".xlsx | 04/03/2025", "trades_data_" + november + ".xlsx | 20/11/2025"), shown);
    }
}
