package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics), a remote
 * service: one instance per application; the logged events go nowhere.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final Context application;

    private FirebaseAnalytics(Context application) {
        this.application = application;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new FirebaseAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Drops the event, unlike FirebaseAnalytics, which logs it for upload to Firebase.
     */
    public final void logEvent(String name, Bundle params) {
    }
}
