// Part of the stand-in for the Firebase Realtime Database client: the reason a read was cancelled.
// Reads are cancelled only where a test's access rule (FirebaseDatabase.denyAccess) denies them.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
