/*
 * Turns on Firebase Analytics collection, using the app context from MobileApp, when init is
 * called on an object from getInstance.
 */
package br.com.renlavio.ponto;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import futura.android.application.br.MobileApp;

public class Firebase {
    private static Firebase sInstance;

    private Firebase() {}

    public void init() {
        initAnalytics();
    }

    private void initAnalytics() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    private Context getContext() {
        return MobileApp.getInstance().getAppContext();
    }

    public static Firebase getInstance() {
        // While sInstance is null, each call returns a new Firebase.
        if (sInstance == null) {
            return new Firebase();
        }
        return sInstance;
    }
}
