/*
 * Asks SNTPClient for the current time in the Asia/Karachi zone. It forwards the string received
 * to the listener, or "error" if the client reports a failure.
 */
package com.aw.amirsiddique.recyclerview.util;

import android.util.Log;

import com.aw.amirsiddique.recyclerview.interfaces.OnCompleteListener;

import java.util.TimeZone;

public class NetworkTime {

    public static void getNetworkTime(OnCompleteListener listener)
    {
        SNTPClient.getDate(TimeZone.getTimeZone("Asia/Karachi"), new SNTPClient.Listener() {
            @Override
            public void onTimeReceived(String format) {
                listener.onDownloadComplete(format);
                Log.e("SntpClient", format);
            }
            @Override
            public void onError(Exception ex) {
                listener.onDownloadComplete("error");
            }
        });

    }
}
