/*
 * Runs PDFViewActivity under Robolectric against a loopback HTTP server and a seeded notification
 * tree. Each test launches the activity with an id, a symbol and a source extra. It then pumps the
 * main looper until the background download settles. Finally it checks the URI stored in shared
 * preferences, the file in the app's files directory, the dialog and toast state, and what the
 * share button starts. setUp must run before every test, because the seeded URLs embed the
 * server's randomly chosen port. tearDown stops the server so no socket outlives a test.
 */
package com.aw.amirsiddique.recyclerview.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.aw.amirsiddique.recyclerview.AppTestSupport;
import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.util.SharedPreferenceManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PDFViewActivityTest {
    /**
     * A minimal ASCII body with a PDF header and an EOF marker. Downloaded files are compared to
     * this array byte for byte.
     */
    private static final byte[] PDF = "%PDF-1.4\n% HBL annual results\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String host;

    /** The notices server: gives the PDF for /notices/files/?file=4471.pdf, 404 otherwise. */
    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The raw path and query must match exactly. So only the "files/?file=" form for 4471
            // gets a 200, while the seed stores "file/" paths. A passing download therefore shows
            // the activity requests the rewritten form. Notice 4473 gets a 404.
            boolean found = exchange.getRequestURI().toString().equals("/notices/files/?file=4471.pdf");
            // A length of -1 sends the 404 with no body, so nothing is written before close.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? PDF.length : -1);
            if (found) exchange.getResponseBody().write(PDF);
            exchange.close();
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        // %1$s reuses the one host argument in every URL. n7 and the cumulative node point at the
        // served PDF, n8 at a GIF, and n9 at a PDF the server rejects.
        AppTestSupport.reset("""
            {"psxNotifications": {"individual": {"HBL": {"n7": {"url": "%1$s/notices/file/4471.pdf"}, "n8": {"url": "%1$s/notices/file/4472.gif"},
                                                         "n9": {"url": "%1$s/notices/file/4473.pdf"}}},
                                  "commulative": {"-Nx82commulative": {"individualSymbol": "HBL", "url": "%1$s/notices/file/4471.pdf"}}}}
            """.formatted(host));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * A null url leaves the extra out entirely, so the activity has to find the URL in the seeded
     * tree by id and source.
     */
    private PDFViewActivity open(String id, String url, String from) {
        Intent intent = new Intent(app, PDFViewActivity.class).putExtra("notification_id", id)
                .putExtra("notification_symbol", "HBL").putExtra("from", from);
        if (url != null) intent.putExtra("url", url);
        // setup() drives create, start and resume, so the download is already under way when this
        // returns.
        return Robolectric.buildActivity(PDFViewActivity.class, intent).setup().get();
    }

    /**
     * Tries up to 400 times with 25 ms sleeps, about ten seconds in all. Each round idles the main
     * looper so callbacks posted from the download thread can run. If the condition never holds,
     * the final assert fails the test instead of hanging it.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The tests read an empty result as "nothing stored yet".
     */
    private String stored(String id) {
        return SharedPreferenceManager.getDataFromSharedPreferences(app, id);
    }

    @Test
    public void aPushNotificationDownloadsItsPdfIntoTheAppsFiles() throws Exception {
        PDFViewActivity activity = open("n7", null, "notification");
        assertEquals("HBL Notification", ((TextView) activity.findViewById(R.id.pdfToolbarTitle)).getText().toString());
        // The URI is stored only after the file is written, so its appearance marks the end of the
        // download.
        await(() -> !stored("n7").isEmpty());

        // The expected name joins the symbol, the word "notification" and the server's file name.
        File file = new File(app.getFilesDir(), "HBL_notification_4471.pdf");
        assertEquals(Uri.fromFile(file).toString(), stored("n7"));
        assertArrayEquals(PDF, Files.readAllBytes(file.toPath()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aNewsTabNotificationUsesItsUrlAndIsSharedThroughTheFileProvider() throws Exception {
        // A fake receiver for ACTION_SEND with a content scheme and a PDF type. Without it, the
        // share intent would have no matching activity in Robolectric's package manager.
        ComponentName files = new ComponentName("com.example.files", "com.example.files.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(files);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(files, filter);
        // The news tab's id is a psxNotifications/commulative key, with nothing under individual/HBL.
        PDFViewActivity activity = open("-Nx81commulative", host + "/notices/file/4471.pdf", "news");
        // This id appears nowhere in the seeded tree, so the url extra is the only source of the
        // address.
        await(() -> !stored("-Nx81commulative").isEmpty());

        activity.findViewById(R.id.shareBtnPdfToolbar).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        // Sharing uses a content URI from the app's file provider for the same file name, not the
        // file URI kept in preferences.
        assertEquals("content://com.aw.amirsiddique.recyclerview.fileprovider/files/HBL_notification_4471.pdf", share.getDataString());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(PDF, Files.readAllBytes(new File(app.getFilesDir(), "HBL_notification_4471.pdf").toPath()));
    }

    @Test
    public void aNewsTabNotificationWithoutItsUrlReadsItUnderTheCommulativeNode() throws Exception {
        // No url extra here, so the address must be read from the seeded cumulative node under
        // this key.
        open("-Nx82commulative", null, "news");
        await(() -> !stored("-Nx82commulative").isEmpty());
        assertArrayEquals(PDF, Files.readAllBytes(new File(app.getFilesDir(), "HBL_notification_4471.pdf").toPath()));
    }

    @Test
    public void aGifOpensInTheWebView() {
        PDFViewActivity activity = open("n8", null, "notification");
        // Nothing is downloaded for a GIF. One idle is enough for the activity to look up the URL
        // and hand it to the web view.
        AppTestSupport.idle();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(host + "/notices/file/4472.gif", web.getStringExtra("url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedDownloadClosesTheProgressAndNothingIsSharedWithoutAFile() throws Exception {
        PDFViewActivity activity = open("n9", null, "notification");
        // The server answers 404 for 4473, and the toast is the only sign the download failed.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error!"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", stored("n9"));

        activity.findViewById(R.id.shareBtnPdfToolbar).performClick();
        // With no file saved, the share button starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
