// Part of the stand-in for the Firebase Realtime Database client: the callback for a location's
// value, called on the main thread.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
