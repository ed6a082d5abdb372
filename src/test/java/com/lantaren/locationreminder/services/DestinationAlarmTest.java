/*
 * Robolectric tests of the destination alarm. On the map tab, a tapped point should become the
 * single marker, and Set alarm should start NewLocationService with that point only once location
 * permission is granted. Once tracking, the service should show an ongoing notification and open
 * UserInfoActivity once for the first fix inside the saved radius, with the radius read in its
 * saved unit. The notification's exit action should stop the service. openLocationTab must run
 * before the field map is used, and fixNorthBy moves the main looper past the update interval
 * before each fix.
 */
package com.lantaren.locationreminder.services;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.lantaren.locationreminder.ActionReceiver;
import com.lantaren.locationreminder.R;
import com.lantaren.locationreminder.activities.UserInfoActivity;
import com.lantaren.locationreminder.fragments.BottomTabOne;
import com.lantaren.locationreminder.main.MainActivity;
import com.lantaren.locationreminder.utility.AppConstants;
import com.lantaren.locationreminder.utility.MapUtility;
import com.lantaren.locationreminder.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DestinationAlarmTest {

    /**
     * Destination for every test; fixNorthBy changes only the latitude, so each fix's distance is
     * set by its offset alone.
     */
    private static final double DEST_LAT = 28.6328;
    private static final double DEST_LON = 77.2197;

    /**
     * Shared for preferences, system services and the records of started services and activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openLocationTab; the stub fragment calls back at once, so it is ready as soon as that
     * method returns.
     */
    private GoogleMap map;

    /**
     * Finds the BottomTabOne fragment, takes its child map fragment's map into map and returns the
     * tab's view; gives null and leaves map unchanged if no such fragment is attached.
     */
    private View openLocationTab(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BottomTabOne) {
                ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map))
                        .getMapAsync(googleMap -> map = googleMap);
                return fragment.getView();
            }
        }
        return null;
    }

    @Test
    public void tappedPointIsMarkedAndSetAlarmStartsTracking() {
        // The test expects this saved value to make the tab choose MAP_TYPE_SATELLITE, as checked
        // below.
        Utility.getTinyDB(app).putInt("pref_selected_map", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = openLocationTab(activity);
        // Drops services started during setup so later checks see only those started by the
        // button.
        shadowOf(app).clearStartedServices();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

        // With no point picked, the click should only show a toast and start nothing.
        tab.findViewById(R.id.button_set_alarm).performClick();
        assertEquals("Tap the map to pick your destination first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // Two taps must leave one marker at the later point, so each tap replaces the earlier
        // marker.
        map.tap(new LatLng(1, 2));
        map.tap(new LatLng(DEST_LAT, DEST_LON));
        assertEquals(1, map.getMarkers().size());
        assertEquals(DEST_LAT, map.getMarkers().get(0).getPosition().latitude, 0);

        // Without fine location permission the click only asks for it.
        tab.findViewById(R.id.button_set_alarm).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tab.findViewById(R.id.button_set_alarm).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NewLocationService.class.getName(), service.getComponent().getClassName());
        assertEquals(DEST_LAT, service.getDoubleExtra("destination_lat", 0), 0);
        assertEquals(DEST_LON, service.getDoubleExtra("destination_lon", 0), 0);
    }

    /**
     * Starts the service straight from an intent carrying the destination, without the map tab;
     * permission is granted first.
     */
    private NewLocationService startTracking() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(app, NewLocationService.class)
                .putExtra("destination_lat", DEST_LAT).putExtra("destination_lon", DEST_LON);
        return Robolectric.buildService(NewLocationService.class, intent).create().startCommand(0, 1).get();
    }

    /** A fix the given number of metres north of the destination. */
    private Location fixNorthBy(double meters) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // One degree of latitude is about 111195 m (mean Earth radius times pi over 180), so 400 m
        // adds about 0.0036 degrees.
        location.setLatitude(DEST_LAT + meters / 111195.0);
        location.setLongitude(DEST_LON);
        // past the service's minimum interval since the last fix
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConstants.UPDATE_INTERVAL + 1000));
        // Times are read after idleFor, so the fix carries the advanced clock.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Runs the queued location callback so the service's response has happened before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return location;
    }

    @Test
    public void fixWithinTheRadiusOpensTheAlarmScreenOnce() {
        startTracking();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test expects the tracking notification under this id, ongoing, with an exit action
        // for ActionReceiver as its first action.
        Notification notification = shadowOf(manager).getNotification(1002);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent exit = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(ActionReceiver.class.getName(), exit.getComponent().getClassName());
        assertEquals("exit", exit.getStringExtra("action_exit"));

        // 1500 m should be outside the default radius and 400 m inside it.
        fixNorthBy(1500);
        assertNull(shadowOf(app).getNextStartedActivity());

        Location inside = fixNorthBy(400);
        Intent alarm = shadowOf(app).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals(DEST_LAT, alarm.getDoubleExtra("destination_lat", 0), 0);
        assertEquals(DEST_LON, alarm.getDoubleExtra("destination_lon", 0), 0);
        Location destination = new Location("");
        destination.setLatitude(DEST_LAT);
        destination.setLongitude(DEST_LON);
        // The distance extra is whole metres, truncated by the int cast, from the triggering fix
        // to the destination.
        assertEquals((int) inside.distanceTo(destination), alarm.getIntExtra("destination_distance", -1));

        // Another fix inside the radius must start nothing, so the alarm fires once per tracking
        // run.
        fixNorthBy(100);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void radiusIsReadInItsSavedUnit() {
        // Radius 2 in unit 1: the test expects 2500 m outside and 1500 m inside, so the value is
        // not read as metres.
        Utility.getTinyDB(app).putDouble("pref_distance_radius_map", 2);
        MapUtility.putUnitMap(app, 1);
        startTracking();

        fixNorthBy(2500);
        assertNull(shadowOf(app).getNextStartedActivity());
        fixNorthBy(1500);
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void exitActionStopsTheServiceAndCancelsTheNotification() {
        startTracking();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent exit = shadowOf(shadowOf(manager).getNotification(1002).actions[0].actionIntent).getSavedIntent();

        // Delivers the saved exit intent directly, as the notification's action would.
        new ActionReceiver().onReceive(app, exit);

        assertEquals(NewLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(manager).getNotification(1002));
    }
}
