/*
 * Checks how WebviewActivity chooses the address it loads and where Up leads. A launch without a
 * "from" extra has its "/notices/file/<name>" address rewritten to the
 * "/notices/files/?file=<name>" form, while a launch with "from" is loaded unchanged. The second
 * intent arrives through newIntent, so the running instance must load a new address too.
 */
package com.aw.amirsiddique.recyclerview.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.aw.amirsiddique.recyclerview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String shownUrl(WebviewActivity activity) {
        // Reads the last address handed to the WebView with id pdfView, so only the most recent
        // load counts.
        return shadowOf((WebView) activity.findViewById(R.id.pdfView)).getLastLoadedUrl();
    }

    @Test
    public void showsTheUrlRewrittenUnlessFromIsGivenAlsoWhenBroughtBackToTheFront() {
        // A notification's .gif, as PDFViewActivity sends it: no "from", so the address is rewritten
        Intent gif = new Intent(app, WebviewActivity.class).putExtra("url", "http://127.0.0.1/notices/file/4471.gif");
        // setup() runs the activity to resumed, so the first address has already been loaded when
        // it is read.
        ActivityController<WebviewActivity> controller = Robolectric.buildActivity(WebviewActivity.class, gif).setup();
        assertEquals("http://127.0.0.1/notices/files/?file=4471.gif", shownUrl(controller.get()));

        // A news article, brought to the front of the running instance (REORDER_TO_FRONT): kept as is
        Intent news = new Intent(app, WebviewActivity.class).putExtra("url", "http://127.0.0.1/news/2026/12/16/psx-closes-higher")
                .putExtra("from", "news").setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Delivers the intent to the same activity instead of building a new one, as a reorder to
        // the front does.
        controller.newIntent(news);
        assertEquals("http://127.0.0.1/news/2026/12/16/psx-closes-higher", shownUrl(controller.get()));

        // The Up arrow goes to the screen's parent, News (which its bottom bar marks).
        assertTrue(shadowOf(controller.get()).clickMenuItem(android.R.id.home));
        assertEquals(NewsActivity.class.getName(), controller.get().getSupportParentActivityIntent().getComponent().getClassName());
    }
}
