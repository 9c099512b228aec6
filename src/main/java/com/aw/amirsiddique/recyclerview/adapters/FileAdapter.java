/*
 * Shows a list of DataFile entries through an ArrayAdapter, with one file_item row per entry
 * showing the file's name and its download date.
 */
package com.aw.amirsiddique.recyclerview.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.models.DataFile;

import java.util.ArrayList;

public class FileAdapter extends ArrayAdapter<DataFile> {
    private ArrayList<DataFile> dataFiles;
    private Context context;

    public FileAdapter(Context context, ArrayList<DataFile> data) {
        super(context, R.layout.file_item, data);
        this.dataFiles = data;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused when the list offers one, and file_item is inflated only when
        // none is offered. attachToRoot is false because the list view adds the row itself.
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.file_item, parent, false);
        }

        TextView name = view.findViewById(R.id.fileName);
        TextView date = view.findViewById(R.id.downloadDate);

        // Both values are read from dataFiles by position, so the row shows the entry at the index
        // the list asks for.
        name.setText(dataFiles.get(position).getName());
        date.setText(dataFiles.get(position).getDateDownloaded());


        return view;


    }
}
