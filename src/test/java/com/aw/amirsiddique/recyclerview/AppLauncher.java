/*
 * Launches whichever activity the manifest marks as the launcher inside Robolectric, lets the main
 * looper run five seconds of posted work, then walks the window's view tree and prints the visible
 * texts. launch sets the database seed property and the ad SDK's fallback mode before the activity
 * exists, because both are read at first use. print then walks the views depth-first. It prints
 * plain texts on their own lines and folds each RecyclerView row into one line.
 */
package com.aw.amirsiddique.recyclerview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app's launcher activity under Robolectric and prints the texts its screen shows.
 * Not named like a test, so a plain "mvn test" skips it. Run it with:
 * mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dfirebase.database.seed=stubs/seed.json
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // The database stand-in reads this file at its first getInstance(); the default is relative
        // to the project directory, where Maven runs the tests.
        if (System.getProperty("firebase.database.seed") == null) {
            // A value given on the command line wins, and this default only fills the gap when
            // none was given.
            System.setProperty("firebase.database.seed", "stubs/seed.json");
        }

        // Audience Network's dex is not in this build: fallback mode keeps it off the network
        com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory.setFallbackMode(true);

        // Let the manifest decide which activity is the launcher
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app, so a launcher activity from another installed
        // package can't be picked.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("The manifest declares no launcher activity");
        }
        // When the manifest has several launcher activities, the first one the package manager
        // returns is used.
        String name = found.get(0).activityInfo.name;
        Class<? extends Activity> activityClass = Class.forName(name).asSubclass(Activity.class);

        // setup() takes the activity through create, start, resume and visible, so its layout
        // exists before the looper is run.
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();

        // Run the posted work (database callbacks, tasks), and delayed posts up to 5 seconds
        for (int i = 0; i < 10; i++) {
            // Ten steps of 500 ms advance the looper clock 5 s in all, running delayed posts in
            // time order; anything delayed longer stays queued.
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        }

        System.out.println("---- " + name + " ----");
        // Starting at the decor view with no row builder means top-level texts go straight to
        // standard output.
        print(activity.getWindow().getDecorView(), null);
    }

    /**
     * Prints each visible TextView's text. Inside a RecyclerView row (row != null) the texts are
     * gathered, and the row is printed on one line.
     */
    private static void print(View view, StringBuilder row) {
        // A hidden or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                // Newlines become spaces so that one text never spans several output lines.
                String line = text.toString().replace('\n', ' ');
                if (row == null) {
                    System.out.println(line);
                } else {
                    // The separator goes only between texts, so a row holding "HBL" then "168.4"
                    // builds "HBL | 168.4".
                    row.append(row.length() > 0 ? " | " : "").append(line);
                }
            }
        } else if (view instanceof RecyclerView && row == null) {
            // Lay the list out on a phone-sized area so that its rows are bound
            RecyclerView list = (RecyclerView) view;
            // A RecyclerView creates child views only for rows that fit its laid-out size, so only
            // the rows that fit 1920 px are printed.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            // Each child is one row with its own builder; a row with no visible text prints
            // nothing.
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder rowTexts = new StringBuilder();
                print(list.getChildAt(i), rowTexts);
                if (rowTexts.length() > 0) {
                    System.out.println("  row: " + rowTexts);
                }
            }
        } else if (view instanceof ViewGroup) {
            // A RecyclerView found inside a row (row != null) lands here and is walked as a plain
            // group without a layout pass, so its texts join the outer row.
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), row);
            }
        }
    }
}
