// Stand-in for Firebase Cloud Messaging's RemoteMessage, under the name the app calls (no registry serves it).
package com.google.firebase.messaging;

import java.util.Map;

public class b {
    private final Map<String, String> data;

    public b(Map<String, String> data) {
        this.data = data;
    }

    /** getData */
    public Map<String, String> a() {
        return data;
    }
}
