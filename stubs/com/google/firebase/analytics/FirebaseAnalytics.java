// Stand-in for Firebase Analytics: events are kept in memory and written to the log, not sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final List<String> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Records the event as "name" or "name {key=value, ...}" (keys sorted) and logs it. */
    public void logEvent(String name, Bundle params) {
        // Any event is recorded here, unlike Firebase Analytics, which drops events with invalid
        // names.
        StringBuilder b = new StringBuilder(name);
        if (params != null && !params.isEmpty()) {
            b.append(" {");
            String sep = "";
            for (String key : new TreeSet<>(params.keySet())) {
                b.append(sep).append(key).append('=').append(params.get(key));
                sep = ", ";
            }
            b.append('}');
        }
        String event = b.toString();
        synchronized (events) {
            events.add(event);
        }
        Log.i(TAG, "logEvent " + event);
    }

    /** The events recorded so far, oldest first. */
    public static List<String> getLoggedEvents() {
        // Firebase Analytics has no such method; this list stays empty until getInstance first
        // runs.
        FirebaseAnalytics fa = instance;
        if (fa == null) {
            return Collections.emptyList();
        }
        synchronized (fa.events) {
            return new ArrayList<>(fa.events);
        }
    }
}
