package com.quadevik.games.angrybricks.application;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quadevik.games.angrybricks.util.Deployment;

import java.util.HashMap;

/**
 * The Analytics application class that add global analytics tracking to the app
 */
public class Analytics extends Application {
    /**
     * Defines the internal id of a GA tracker
     */
    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * map of trackers
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    /**
     * get tracker
     * @param trackerId internal id of the tracker
     * @return the tracker
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        // Trackers are created lazily, once per name, and cached for the app's life; synchronized
        // so two threads cannot create two trackers for one name.
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker(getPropertyId());
            // The user id is set only when the tracker is created, so every hit from it carries
            // the same id.
            t.set("&uid", getDeviceUserId());
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    /**
     * property id to be used in dev and prod releases
     */
    private static final String PROPERTY_ID_DEV = "UA-00000000-1";
    private static final String PROPERTY_ID_PROD = "UA-00000000-2";

    /**
     * get the property id
     * @return property id of current release
     */
    private String getPropertyId() {
        // Dev and prod hits go to separate properties, chosen by Deployment.isProdMode().
        return Deployment.isProdMode() ? PROPERTY_ID_PROD : PROPERTY_ID_DEV;
    }

    /**
     * Get User ID
     * @return The user id of current device, or "err" if it could not be read
     */
    public String getDeviceUserId() {
        String userId = null;
        // Any exception gives "err"; otherwise the Settings value is returned as read, which may
        // be null.
        try {
            userId = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            userId = "err";
        }
        return userId;
    }

    /**
     * Record a GA event call
     * @param activity Calling activity
     * @param category Category (mandatory)
     * @param action Action (mandatory)
     * @param label Label (can be null / empty)
     * @param value Value
     */
    public static void recordEvent(Activity activity, String category, String action, String label, long value) {
        // Every failure, including an Application that is not Analytics, is printed and swallowed
        // so tracking never stops the caller.
        try {
            // get event tracker and create builder
            Tracker t = ((Analytics) activity.getApplication())
                    .getTracker(Analytics.TrackerName.APP_TRACKER);
            HitBuilders.EventBuilder hitBuilders = new HitBuilders.EventBuilder();
            hitBuilders.setCategory(category);
            hitBuilders.setAction(action);
            hitBuilders.setLabel(label);
            hitBuilders.setValue(value);

            // send event
            t.send(hitBuilders.build());

            // Logged only after send returns without throwing.
            Log.i("Analytics", "Category: " + category + ", Action: " + action +
                    ", Label: " + label + ", Value: " + value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Send screen visit info to aggregator
     * @param activity Calling activity
     */
    public static void sendScreen(Activity activity) {
        // get tracker of current activity
        Tracker t = ((Analytics) activity.getApplication())
                .getTracker(Analytics.TrackerName.APP_TRACKER);

        // set screen name.
        t.setScreenName(activity.getClass().getSimpleName());
        // send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
