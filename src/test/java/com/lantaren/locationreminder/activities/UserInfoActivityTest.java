/*
 * Tests the arrival alarm screen, UserInfoActivity, opened with a destination latitude, longitude
 * and distance. ring() installs media info for the ringtone player and then builds the activity.
 * The first test checks the greeting texts, a repeating vibration, a looping ringtone and a held
 * wake lock, then presses OK. It expects the vibration to be cancelled, NewLocationService to be
 * stopped and the activity to finish. The second test leaves with back and runs the lifecycle
 * down, expecting the vibration cancelled and the wake lock released.
 */
package com.lantaren.locationreminder.activities;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.TextView;

import com.lantaren.locationreminder.R;
import com.lantaren.locationreminder.services.NewLocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The provider must be installed before buildActivity, because ShadowMediaPlayer asks it for
     * media info when the player gets a data source. Every source here gets 1000 ms of duration
     * and no preparation delay.
     */
    private ActivityController<UserInfoActivity> ring() {
        // the host's part: a player for the ringtone
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The distance 420 reappears verbatim in the expected message "420 m away".
        Intent intent = new Intent(app, UserInfoActivity.class)
                .putExtra("destination_lat", 28.6).putExtra("destination_lon", 77.2).putExtra("destination_distance", 420);
        return Robolectric.buildActivity(UserInfoActivity.class, intent).setup();
    }

    @Test
    public void alarmRingsUntilOk() {
        // the tracking service running
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // The ActivityManager shadow reports NewLocationService as running before the activity
        // starts. The OK click is then expected to stop that service.
        running.service = new ComponentName(app, NewLocationService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        UserInfoActivity activity = ring().get();

        assertEquals("Hi User", ((TextView) activity.findViewById(R.id.text_view_hi_user)).getText().toString());
        assertEquals("Hi User\nYou have reached your destination: it is 420 m away.",
                ((TextView) activity.findViewById(R.id.text_view_destination_reached)).getText().toString());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // A repeat index of 10 means the vibration pattern loops back to element 10 instead of
        // ending. The Vibrator API needs that index to be inside the pattern, so the pattern has
        // at least 11 entries.
        assertEquals(10, shadowOf(vibrator).getRepeat());
        assertTrue(activity.mediaPlayer.isPlaying());
        assertTrue(activity.mediaPlayer.isLooping());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // This single click must cancel the vibration, stop the service and finish the activity.
        activity.findViewById(R.id.button_ok).performClick();
        assertTrue(shadowOf(vibrator).isCancelled());
        assertEquals(NewLocationService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingWithBackStopsTheVibrationAndFreesTheScreen() {
        ActivityController<UserInfoActivity> alarm = ring();
        // The back press comes before pause, stop and destroy, so the assertions cover the two
        // together. getLatestWakeLock is the most recently created lock, which here is the one
        // this activity took.
        alarm.get().onBackPressed();
        alarm.pause().stop().destroy();

        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isCancelled());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
