// Part of the stand-in for the Firebase Realtime Database client: thrown for a value the tree
// cannot hold or convert, and made by DatabaseError.toException().
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
