/*
 * Stand-in for Firebase Authentication (a sign-in service; not served by any registry here).
 * signInAnonymously() signs in at once as an anonymous user whose uid is the same on every run
 * by the same system user; before it there is no current user.
 */
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signInAnonymously() {
        if (currentUser == null) {
            currentUser = new FirebaseUser("anonymous-" + Integer.toHexString(System.getProperty("user.name", "").hashCode()));
        }
    }
}
