/*
 * Downloads one file from a URL on a background thread into the app's private files directory. The
 * file is named from the symbol and the text after "=" in the URL's last segment. On success, it
 * finds the saved file, stores its file Uri in shared preferences under the notification id, and
 * passes that Uri string to the listener. On any exception, it shows a toast and passes an empty
 * string. doInBackground returns 0 or 1 to onPostExecute, with mFileName and mError set along the
 * way.
 */
package com.aw.amirsiddique.recyclerview.util;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.aw.amirsiddique.recyclerview.interfaces.OnCompleteListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadPDFTask extends AsyncTask<String, Void, Integer> {
    private Context context;
    private String mError;
    private String mFileName;
    private OnCompleteListener listener;
    private String notification_id;
    private String symbol;


    public DownloadPDFTask(Context context, String notification_id, String symbol, OnCompleteListener listener) {
        Log.d("DBG1", "CAME");
        this.context = context;
        this.notification_id=notification_id;
        this.symbol=symbol;
        this.listener=listener;
    }


    @Override
    public void onPreExecute() {

    }

    /**
     * strings[0] = URL of the file to download
     */
    @Override
    public Integer doInBackground(String... strings) {
        try {
            int len;
            byte[] buffer = new byte[1024 * 4];
            String path = strings[0];
            String[] parts = path.split("/");
            if (parts.length > 0) {
                mFileName = parts[parts.length - 1];
                // Example: last segment "get?id=42" with symbol "ABC" gives "ABC_notification_42".
                // A segment with no "=" throws here, and the catch turns that into result 1.
                mFileName=symbol+"_"+"notification_"+mFileName.split("=")[1];
            } else
                mFileName = "REPORT.pdf";
            URL url = new URL(strings[0]);
            URLConnection connection = url.openConnection();
            // Both streams are closed on leaving the block, a failed read or write included.
            try (InputStream is = connection.getInputStream();
                 FileOutputStream fos = context.openFileOutput(mFileName, Context.MODE_PRIVATE)) {
                BufferedInputStream bis = new BufferedInputStream(is);
                Log.d("DBG1", "len" + buffer.length);
                // read returns -1 at the end of the stream, which ends the loop.
                while ((len = bis.read(buffer)) > 0) {
                    Log.d("DOWNLOAD_PROGRESS", (len / buffer.length) + "");
                    fos.write(buffer, 0, len);
                }
                Log.d("DBG1", "len now" + buffer.length);
            }

        } catch (Exception e) {
            Log.e("myApp", "Exception Occurred");
            mError = e.getMessage();
            return 1;
        }
        return 0;
    }


    @Override
    public void onPostExecute(final Integer result) {
        switch (result) {
            case 0:
                File dir = context.getFilesDir();
                File file = null;
                File[] files = dir.listFiles();
                // Matches by exact name against the mFileName that doInBackground set.
                for (File listedFile : files) {
                    Log.d("DBG1", listedFile.getName());
                    if (listedFile.getName().equals(mFileName))
                        file = listedFile;
                }
                Uri uri = Uri.fromFile(file);
                SharedPreferenceManager.addDataToSharedPreferences(context,notification_id,uri.toString());
                listener.onDownloadComplete(uri.toString());
                break;
            case 1:
                Toast.makeText(context, "Error! " + mError, Toast.LENGTH_LONG).show();
                // The listener is told too, so the screen can close its progress dialog.
                listener.onDownloadComplete("");
                break;
        }
    }


}
