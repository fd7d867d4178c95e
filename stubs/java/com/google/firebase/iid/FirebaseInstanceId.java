// A stand-in for Firebase's push-token service (com.google.firebase.iid), a small working replacement written from the app's calls.
package com.google.firebase.iid;

import java.util.UUID;

/** Hands out one token, made the first time it is asked for. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
