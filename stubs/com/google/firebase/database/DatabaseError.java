/*
 * Stand-in for Firebase Realtime Database's error (not served here). The in-memory stand-in never fails.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public Exception toException() {
        return new RuntimeException(message);
    }
}
