// Stand-in for firebase-iid's FirebaseInstanceId: the push token comes from Google Play services'
// registration server, which a host without Play services can't reach. Here the install gets one
// instance id, and a token per sender id and scope made from it, kept for the process.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
    private final Map<String, String> tokens = new HashMap<>();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
        if (authorizedEntity == null || scope == null) {
            throw new IOException("INVALID_PARAMETERS");
        }
        return tokens.computeIfAbsent(authorizedEntity + "/" + scope, k -> id + ":" + UUID.randomUUID().toString().replace("-", ""));
    }
}
