/*
 * Shows a full-screen alarm when the user's destination is reached. onCreate initializes ads and
 * builds a looping ringtone player. It then fills the greeting and distance message from stored
 * preferences and Intent extras, starts vibration and sound, and takes a wake lock that turns the
 * screen on. The OK button stops the location service and finishes the activity; onDestroy cancels
 * vibration, releases the wake lock and stops the player. Helpers for a map marker, a location
 * request, a Play Services check and an API client sit alongside.
 */
package com.lantaren.locationreminder.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lantaren.locationreminder.R;
import com.lantaren.locationreminder.services.NewLocationService;
import com.lantaren.locationreminder.utility.AppConstants;
import com.lantaren.locationreminder.utility.Utility;

public class UserInfoActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    ImageView imageViewHeader;
    /**
     * Destination coordinates from the Intent extras, each 0 when missing, read only by onMapReady
     * for its marker.
     */
    double destinationLat;
    double destinationLon;
    /**
     * Distance from the "destination_distance" extra, 0 when absent; it only appears in the
     * message text.
     */
    int destinationDistance;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private AdView mAdView;
    TextView textViewDestinationMsg;
    AppCompatButton buttonOK;
    AppCompatTextView textViewHiUser;
    int maxVolume = 50;
    String userName;
    Context mContext;
    MediaPlayer mediaPlayer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_alarm_popup);
        mContext = this;
        /*      initialize the ads SDK with the app id*/

        if (Utility.getTinyDB(mContext).getString("admobe_suspend").equalsIgnoreCase("yes")) {
            MobileAds.initialize(this, Utility.getTinyDB(mContext).getString("admob_app_id"));
        } else {
            MobileAds.initialize(this, getString(R.string.app_add_id));
        }
        // MediaPlayer.create returns an already prepared player, so startVibrateAndRing can call
        // start without calling prepare.
        mediaPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.phone_ringing);

        // initUI must run first, because getExtrasData reads userName and textViewDestinationMsg,
        // which initUI sets.
        initUI();
        getExtrasData();

        startVibrateAndRing();
        wakeUpDisplay();

        // Dismissing the alarm cancels the repeating vibration and stops NewLocationService if it
        // is running. onDestroy cancels the vibration too, for an alarm left with Back.
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate.cancel();
                if (Utility.isMyServiceRunning(mContext, NewLocationService.class)) {
                    stopService(new Intent(mContext, NewLocationService.class));
                }

                finish();
            }
        });
    }

    /**
     * Held from wakeUpDisplay until onDestroy, which calls release and vibrate.cancel without null
     * checks, so both startVibrateAndRing and wakeUpDisplay must have run in onCreate.
     */
    PowerManager.WakeLock wakeLock;

    /**
     * ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. The lock is taken
     * without a timeout and released in onDestroy.
     */
    private void wakeUpDisplay() {
        PowerManager powerManager = (PowerManager) this.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP),
                "TAG");
        wakeLock.acquire();
    }

    Vibrator vibrate;

    private void startVibrateAndRing() {
        vibrate = (Vibrator) this.getApplicationContext().getSystemService(VIBRATOR_SERVICE);
        int dot = 200;      // length of a Morse Code "dot" in milliseconds
        int dash = 500;     // length of a Morse Code "dash" in milliseconds
        int short_gap = 200;    // length of gap between elements in milliseconds
        int medium_gap = 500;   // length of gap between letters in milliseconds
        int long_gap = 1000;    // length of gap between words in milliseconds
        // Vibrator patterns alternate off and on times, starting with an off time, so even indices
        // are pauses and odd indices are pulses; the first pass plays the whole array.
        long[] pattern = {
                0,  // Start immediately
                dot, short_gap, dot, short_gap, dot,    // s
                medium_gap, dash, short_gap, dash, short_gap, dash, // o
                medium_gap, dot, short_gap, dot, short_gap, dot, // s

                long_gap, dot, short_gap, dot, short_gap, dot, // s
                long_gap, dot, short_gap, dot, short_gap, dot // s
        };


        // Repeat the pattern starting from index 10

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (vibrate != null) {
                // Index 10 is even, a 200 ms short gap, so each repeat begins with that pause,
                // then plays the last dash of the "o" and the three "s" letters after it, looping
                // until cancel.
                vibrate.vibrate(pattern, 10);
            }
            // STREAM_MUSIC is raised to its maximum with flags 0, so no volume panel is shown;
            // this changes the device-wide stream, not just this player.
            AudioManager audio = (AudioManager) this.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

            if (audio != null)
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            // Only this branch sets the player's own left and right volume. setLooping after start
            // keeps the ringtone repeating until stop.
            mediaPlayer.setVolume(20, 20);
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
        } else {
            if (vibrate != null) {
                vibrate.vibrate(pattern, 10);
            }
            AudioManager audio = (AudioManager) this.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

            audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        vibrate.cancel();
        wakeLock.release();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            Log.d("Activity finsh", "Done");
        }
    }

    /**
     * userName falls back to the hi_user string when no "pref_user_name" is stored. An empty name,
     * or "Hi User" in any letter case, shows just hi_user; any other name shows R.string.hi, a
     * space and the name.
     */
    private void initUI() {
        userName = Utility.getTinyDB(mContext).getStringWithDefault("pref_user_name", mContext.getResources().getString(R.string.hi_user));

        textViewDestinationMsg = (TextView) findViewById(R.id.text_view_destination_reached);
        textViewHiUser = (AppCompatTextView) findViewById(R.id.text_view_hi_user);
        buttonOK = (AppCompatButton) findViewById(R.id.button_ok);
        if (TextUtils.isEmpty(userName) || userName.equalsIgnoreCase("Hi User")) {
            textViewHiUser.setText(mContext.getString(R.string.hi_user));
        } else {
            textViewHiUser.setText(mContext.getString(R.string.hi) + " " + userName);

        }
    }

    private void getExtrasData() {
        Intent intent = getIntent();
        destinationLat = intent.getDoubleExtra("destination_lat", 0);
        destinationLon = intent.getDoubleExtra("destination_lon", 0);
        destinationDistance = intent.getIntExtra("destination_distance", 0);
        imageViewHeader = (ImageView) findViewById(R.id.image_view_header);
        // Example: with name Sam and distance 300, the text is R.string.hi, " Sam", a newline,
        // notif_msg_1, "300" and notif_msg_2, joined with no extra spaces. Without a usable name,
        // the first line is hi_user.
        if (TextUtils.isEmpty(userName) || userName.equalsIgnoreCase("Hi User")) {
            textViewDestinationMsg.setText(mContext.getString(R.string.hi_user) + "\n"
                    + mContext.getString(R.string.notif_msg_1) + destinationDistance + mContext.getString(R.string.notif_msg_2));
        } else {
            textViewDestinationMsg.setText(mContext.getString(R.string.hi) + " " + userName + "\n"
                    + mContext.getString(R.string.notif_msg_1) + destinationDistance + mContext.getString(R.string.notif_msg_2));
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The marker sits at the extras' destination, or at 0,0 when the extras are missing.
        map.addMarker(new MarkerOptions().position(new LatLng(destinationLat, destinationLon)).title("Marker"));
    }

    /**
     * Only fills mLocationRequest with high accuracy and the AppConstants interval, fastest
     * interval and smallest displacement; it requests no updates itself.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(AppConstants.UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(AppConstants.FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(AppConstants.DISPLACEMENT);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable error also shows Google's
     * error dialog with request code 0, and any other error returns false with nothing shown.
     */
    public boolean getServicesAvailable() {
        boolean flag = false;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result == ConnectionResult.SUCCESS) {
            flag = true;
        } else if (googleAPI.isUserResolvableError(result)) {
            Dialog dialog = googleAPI.getErrorDialog(this, result, 0);
            dialog.show();
        }
        return flag;
    }

    protected synchronized void buildGoogleApiClient() {
        // Builds, but does not connect, a LocationServices client that uses this activity as its
        // connection and failure callbacks, whose bodies here are empty.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

}
