// Part of the stand-in for the Firebase Realtime Database client: the reason a read was cancelled.
// The in-process tree has no access rules, so it never cancels a read.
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
