/*
 * Shows a notification's PDF, keyed by the notification_id extra. A local copy stored in shared
 * preferences for that id is shown at once. A url extra starts a download. With neither, the url
 * is read once from Firebase, and a .gif url goes to WebviewActivity instead. Downloads run in
 * DownloadPDFTask behind a progress dialog and come back through onDownloadComplete. The share
 * button sends the stored file through a FileProvider.
 */
package com.aw.amirsiddique.recyclerview.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.interfaces.OnCompleteListener;
import com.aw.amirsiddique.recyclerview.models.ProfileData;
import com.aw.amirsiddique.recyclerview.util.DownloadPDFTask;
import com.aw.amirsiddique.recyclerview.util.SharedPreferenceManager;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.Objects;

public class PDFViewActivity extends AppCompatActivity implements View.OnClickListener, OnCompleteListener {
    /**
     * Static, so one flag for every instance: false after initViews or onResume, true after
     * onPause, onStop or onDestroy.
     */
    public static boolean isDestroyed;
    public PDFView pdfView;
    public String uri, url, notification_id, symbol;
    ImageView backBtn, shareBtn;
    TextView title;
    private ProgressDialog progressDialog;
    private DatabaseReference individualRef, cumulativeRef;
    private DatabaseReference refToUse;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isDestroyed = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isDestroyed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isDestroyed = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfview);
        initViews();
        setOnClickListeners();
        getExtrasFromIntent();
    }

    private void getExtrasFromIntent() {
        // requireNonNull throws if the intent carries no extras at all, so every caller must pass
        // at least the id.
        notification_id = Objects.requireNonNull(getIntent().getExtras()).getString("notification_id");
        // The code treats an empty result as no file stored yet for this id; a non-empty one is
        // parsed as the URI of the local copy.
        uri = SharedPreferenceManager.getDataFromSharedPreferences(PDFViewActivity.this, notification_id);
        symbol = getIntent().getExtras().getString("notification_symbol");
        // The news tab passes the url itself, with a psxNotifications/commulative key as the id;
        // a push passes only the id, of a node under individual/<symbol>.
        url = getIntent().getExtras().getString("url");
        String condition = getIntent().getExtras().getString("from");
        // A from value of news reads under commulative; any other value reads under individual.
        if (condition.equals("news"))
            refToUse = cumulativeRef;
        else refToUse = individualRef;

        // A stored file wins even when a url was passed; the url is fetched only when neither
        // exists.
        if (uri.equals("") && url == null) {
            getNotificationUrlFromFirebase();
        } else
            displayPdf();
        title.setText(symbol + " Notification");
    }

    private void getNotificationUrlFromFirebase() {
        // One-shot read of the URL under the caller's node, commulative/notification_id or
        // individual/symbol/notification_id; later changes to the node are not observed.
        (refToUse == individualRef ? individualRef.child(symbol) : refToUse)
                .child(notification_id)
                .child("url")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        url = Objects.requireNonNull(snapshot.getValue()).toString();
                        // The last four characters decide: a .gif url opens in WebviewActivity and
                        // this screen finishes, anything else is handled as a PDF.
                        if (url.substring(url.length() - 4).equals(".gif")) {
                            Intent webIntent = new Intent(PDFViewActivity.this, WebviewActivity.class);
                            // REORDER_TO_FRONT brings an existing WebviewActivity in the task
                            // forward instead of stacking a new one.
                            webIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            webIntent.putExtra("url", url);
                            webIntent.putExtra("notification_id", notification_id);
                            webIntent.putExtra("notification_symbol", symbol);
                            startActivity(webIntent);
                            finish();
                        } else {
                            displayPdf();
                        }
                    }

                    // A failed read is ignored: no PDF, progress dialog or message is shown.
                    @Override
                    public void onCancelled(DatabaseError error) {

                    }
                });
    }

    private void displayPdf() {
        // The event name embeds the symbol, so nothing is logged without one.
        if (symbol != null) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(PDFViewActivity.this);
            analytics.logEvent(symbol + "_notification_downloaded", new Bundle());
        }

        // A stored URI means the file is already on the device, so it loads without a download.
        if (!uri.equals("")) {
            pdfView.fromUri(Uri.parse(uri))
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .load();
        } else {
            // Rewrites the url before downloading, and needs at least six slash-separated parts or
            // index 5 throws. For the parts https:, empty, host, a, file, x.pdf, part 4 becomes
            // files and part 5 becomes ?file=x.pdf.
            String[] urlSplitted = url.split("/");
            urlSplitted[5] = "?file=" + urlSplitted[5];
            Log.d("DBG", urlSplitted[5]);
            if (Objects.equals(urlSplitted[4], "file")) {
                urlSplitted[4] = "files";
            } else if (Objects.equals(urlSplitted[4], "file-attachment")) {
                urlSplitted[4] = "files-attachment";
            }
            // Rejoins with a slash after every part except part 5, so the example ends in
            // a/files/?file=x.pdf with no trailing slash.
            String localUrl = "";
            for (int i = 0; i < urlSplitted.length; i++) {
                if (i == 5) {
                    localUrl = localUrl.concat(urlSplitted[i]);
                } else localUrl = localUrl.concat(urlSplitted[i] + "/");
            }
            // Shown before the task starts and dismissed in onDownloadComplete; it is not
            // cancelable, so it stays up until then.
            displayProgress();
            // This activity is the completion listener, so the result arrives in
            // onDownloadComplete.
            DownloadPDFTask downloadPDFTask = new DownloadPDFTask(this, notification_id, symbol, PDFViewActivity.this);
            downloadPDFTask.execute(localUrl);
        }
    }

    private void setOnClickListeners() {
        backBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
    }

    private void initViews() {
        progressDialog = new ProgressDialog(this);
        isDestroyed = false;
        pdfView = findViewById(R.id.pdfview);
        title = findViewById(R.id.pdfToolbarTitle);
        backBtn = findViewById(R.id.backBtnPdfToolbar);
        shareBtn = findViewById(R.id.shareBtnPdfToolbar);

        // Both references exist before getExtrasFromIntent picks one, which is why initViews runs
        // first in onCreate.
        individualRef = FirebaseDatabase.getInstance().getReference().child("psxNotifications").child("individual");
        cumulativeRef = FirebaseDatabase.getInstance().getReference().child("psxNotifications").child("commulative");
    }

    private void displayProgress() {
        progressDialog.setMessage("Downloading PDF Document, Please Wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hideProgress() {
        // Skips the dismiss once the activity is finishing, such as after back was pressed during
        // the download.
        if (!isFinishing())
            progressDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtnPdfToolbar:
                goBack();
                break;
            case R.id.shareBtnPdfToolbar:
                shareFile();
                break;
        }
    }

    private void goBack() {
        super.onBackPressed();
    }

    private void shareFile() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        analytics.logEvent(symbol + "notification_shared", new Bundle());

        // Read again rather than using the field, since a download may have stored the file after
        // onCreate.
        uri = SharedPreferenceManager.getDataFromSharedPreferences(this, notification_id);
        // Nothing is stored before the download has finished: there is no file to share yet.
        if (uri.equals(""))
            return;
        Uri uriToLoad = Uri.parse(uri);
        String path = uriToLoad.getPath();
        Log.d("JKS", path);
        // getUriForFile turns the local path into a content URI under this authority; it throws if
        // the file lies outside the paths that provider is configured to serve.
        Uri contentUri = FileProvider.getUriForFile(this, "com.aw.amirsiddique.recyclerview.fileprovider", new File(path));
        Log.d("JKS", "" + contentUri);
        ShareCompat.IntentBuilder shareCompat = ShareCompat.IntentBuilder.from(this)
                .setStream(contentUri)
                .setType("application/pdf");
        Intent shareIntent = shareCompat.getIntent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setDataAndType(contentUri, "application/pdf");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // With no app able to take a PDF, sharing does nothing.
        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(shareIntent);
        }

    }

    @Override
    public void onDownloadComplete(String uri) {
        hideProgress();
        // A failed download hands "" (the task has shown the error): there is no file to show.
        if (uri.equals(""))
            return;
        try {
            // Same viewer settings as a stored file: vertical swiping, double-tap enabled, opening
            // at the first page.
            pdfView.fromUri(Uri.parse(uri))
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .load();
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, "No PDF Viewer Installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Required by OnCompleteListener; profile data is not used on this screen.
     */
    @Override
    public void onDataLoaded(ProfileData data) {

    }
}
