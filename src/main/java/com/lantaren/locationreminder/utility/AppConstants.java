/*
 * Shared tuning values for location updates and the address of the remote database.
 */
package com.lantaren.locationreminder.utility;

public class AppConstants {

    // Location updates: wanted every 10 s, at most every 5 s, after a move of 10 m or more.
    public static final long UPDATE_INTERVAL = 10000;
    public static final long FATEST_INTERVAL = 5000;
    public static final float DISPLACEMENT = 10;

    /**
     * The remote database's app node. The system property "locationreminder.firebase.url"
     * points it elsewhere (the stand-in server on this machine).
     */
    public static String getFirebaseUrl() {
        // Read on every call, so setting the property at run time, as the tests do, redirects
        // later requests.
        return System.getProperty("locationreminder.firebase.url",
                "https://reminder-app.firebaseio.example/Apps/DestinationAlarm/");
    }
}
