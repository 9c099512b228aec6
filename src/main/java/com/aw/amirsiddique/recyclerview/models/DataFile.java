package com.aw.amirsiddique.recyclerview.models;

import java.io.File;

/**
 * Holds one downloaded file record. The "file" constructor argument and accessors read and write
 * the File field; no Uri conversion happens here.
 */
public class DataFile {

    private String name;
    private String dateDownloaded;
    private String type;
    private File file;

    public DataFile(String name, String dateDownloaded, String type, File file) {
        this.name = name;
        this.dateDownloaded = dateDownloaded;
        this.type = type;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDateDownloaded() {
        return dateDownloaded;
    }

    public void setDateDownloaded(String dateDownloaded) {
        this.dateDownloaded = dateDownloaded;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the stored File, not an android Uri.
     */
    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
