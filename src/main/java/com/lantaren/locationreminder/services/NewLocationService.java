/*
 * Each start command reads a destination from the Intent, posts an ongoing notification with an
 * exit action and asks the GPS provider for updates. Every fix is measured against the destination
 * in metres, converted to the unit saved for the map and compared with the saved radius. The first
 * fix inside the radius stops updates and opens UserInfoActivity with the destination and
 * distance. isAlarmShown, reset on each start, keeps the alarm from firing twice.
 */
package com.lantaren.locationreminder.services;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.lantaren.locationreminder.ActionReceiver;
import com.lantaren.locationreminder.R;
import com.lantaren.locationreminder.activities.UserInfoActivity;
import com.lantaren.locationreminder.utility.AppConstants;
import com.lantaren.locationreminder.utility.MapUtility;
import com.lantaren.locationreminder.utility.Utility;

/**
 * Tracks the phone towards the destination in its Intent and opens the alarm screen once the
 * phone is within the saved map radius.
 */
public class NewLocationService extends Service implements LocationListener {

    public static final int NOTIFICATION_ID = 1002;
    /**
     * Channel id, registered on Android 8.0 and later, where notifications need a channel.
     */
    private static final String CHANNEL_ID = "destination_alarm";

    Location destination;
    LocationManager locationManager;
    /**
     * Guards against a second alarm from fixes that arrive before removeUpdates takes effect.
     */
    boolean isAlarmShown = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        destination = new Location("destination");
        destination.setLatitude(intent.getDoubleExtra("destination_lat", 0));
        destination.setLongitude(intent.getDoubleExtra("destination_lon", 0));
        // A new start replaces the previous destination and arms the alarm again.
        isAlarmShown = false;
        showNotification();
        startLocationUpdates();
        // If the system kills the service, it restarts it with this same Intent, so tracking
        // resumes toward the same destination.
        return START_REDELIVER_INTENT;
    }

    private void showNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Intent exitIntent = new Intent(this, ActionReceiver.class);
        exitIntent.putExtra("action_exit", "exit");
        // The exit button sends a broadcast to ActionReceiver carrying the extra action_exit;
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent that already
        // exists.
        PendingIntent exitPendingIntent = PendingIntent.getBroadcast(this, 0, exitIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_map_normal)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.tracking_destination))
                .setOngoing(true)
                .addAction(R.drawable.icon_exit, getString(R.string.exit), exitPendingIntent);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    // The location tab asks for the permission before it starts this service.
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Fixes come about every UPDATE_INTERVAL ms and only after a move of DISPLACEMENT metres.
        // Registering the same listener again on a later start replaces the earlier request.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, AppConstants.UPDATE_INTERVAL,
                AppConstants.DISPLACEMENT, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        float distance = location.distanceTo(destination);
        // With the kilometre unit and a saved radius of 2.0, a fix 1500 m away converts to 1.5,
        // which is within the radius, so the alarm fires. With no radius saved, the default 1000
        // is compared in whatever unit is selected.
        if (!isAlarmShown && inSavedMapUnit(distance) <= Utility.getTinyDB(this).getDouble("pref_distance_radius_map", 1000)) {
            isAlarmShown = true;
            locationManager.removeUpdates(this);
            Intent intent = new Intent(this, UserInfoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("destination_lat", destination.getLatitude());
            intent.putExtra("destination_lon", destination.getLongitude());
            // Truncated to whole metres, so 1499.7 becomes 1499.
            intent.putExtra("destination_distance", (int) distance);
            startActivity(intent);
        }
    }

    private double inSavedMapUnit(float meter) {
        // Spinner positions from MapUtility: 1 is kilometres, 2 is miles, and anything else leaves
        // the metres unchanged.
        switch (MapUtility.getSavedUnitPositionMap(this)) {
            case 1:
                return MapUtility.meterToKiloMeter(meter);
            case 2:
                return MapUtility.meterToMile(meter);
            default:
                return meter;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the service is destroyed before any start command registered for updates.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }
}
