/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth is not served here).
 * Signed out unless a test's own call signs a user in: nothing in the app signs in.
 */
package com.google.firebase.auth;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public FirebaseUser signInAnonymously() {
        currentUser = new FirebaseUser(UUID.randomUUID().toString());
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
