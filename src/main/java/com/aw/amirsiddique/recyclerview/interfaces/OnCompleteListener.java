/*
 * Callbacks for a completed download, delivered as a string, and loaded ProfileData.
 */
package com.aw.amirsiddique.recyclerview.interfaces;

import com.aw.amirsiddique.recyclerview.models.ProfileData;

public interface OnCompleteListener {
    public void onDownloadComplete(String data);
    public void onDataLoaded(ProfileData profileData);
}
