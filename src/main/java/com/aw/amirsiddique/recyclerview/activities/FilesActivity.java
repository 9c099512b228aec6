/*
 * Lists the files in the app's internal files directory that Helpers.getDownloadDate recognises,
 * each as an excel DataFile carrying its date. onCreate sets the layout, binds the ListView and
 * then fills it, so initViews has to run before getDownloads.
 */
package com.aw.amirsiddique.recyclerview.activities;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.adapters.FileAdapter;
import com.aw.amirsiddique.recyclerview.helpers.Helpers;
import com.aw.amirsiddique.recyclerview.models.DataFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FilesActivity extends AppCompatActivity {
    private ListView fileList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files);
        initViews();
        getDownloads();
    }

    private void initViews() {
        fileList = findViewById(R.id.fileList);
    }

    private void getDownloads() {
        ArrayList<DataFile> dataFiles = new ArrayList<>();
        File[] files = getFilesDir().listFiles();
        for (File f : files) {
            String date = Helpers.getDownloadDate(f.getName());
            // An empty date means getDownloadDate did not recognise the name, so that file is left
            // out of the list.
            if (!date.equals("")) {
                dataFiles.add(new DataFile(f.getName(), date, "excel", f));
            }
        }
        // Reverses the order listFiles returned, which the directory listing itself does not
        // guarantee.
        Collections.reverse(dataFiles);
        FileAdapter fileAdapter = new FileAdapter(this, dataFiles);
        fileList.setAdapter(fileAdapter);
    }

}
