/*
 * Fetches a URL's body on a background thread and hands it, as one string, to the listener's
 * onDownloadComplete on the UI thread. Failures are not thrown. They are reported as fixed strings
 * through the same callback, so callers tell success from failure by comparing the result against
 * those strings.
 */
package com.aw.amirsiddique.recyclerview.util;

import android.content.Context;
import android.os.AsyncTask;

import com.aw.amirsiddique.recyclerview.interfaces.OnCompleteListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GetActualTime extends AsyncTask<String, Void, String> {

    private OnCompleteListener listener;
    private Context context;

    public GetActualTime(Context context, OnCompleteListener listener) {
        this.context=context;
        this.listener=listener;
    }

    @Override
    protected String doInBackground(String... strings) {
        URL url;
        HttpURLConnection urlConnection = null;
        try {
            StringBuilder sb = new StringBuilder();
            url = new URL(strings[0]);
            urlConnection = (HttpURLConnection) url
                    .openConnection();
            // Only HTTP 200 reads the body. Any other status, such as 404, returns "error on
            // fetching".
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String inputLine;
                // readLine drops line breaks, so a multi-line body arrives joined with no
                // separator.
                while ((inputLine = reader.readLine()) != null) {
                    sb.append(inputLine);
                }
                in.close();
                return sb.toString();
            } else
                return "error on fetching";

        } catch (MalformedURLException e) {
            return "malformed URL";
        } catch (IOException e) {
            return "io exception";
        } catch (Exception e) {
            return "null";
        } finally {
            // Runs on every path, including the early returns, so an opened connection is
            // released.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onDownloadComplete(result);
    }
}
