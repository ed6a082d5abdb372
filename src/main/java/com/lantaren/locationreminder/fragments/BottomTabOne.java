/*
 * Lets the user pick one destination by tapping the map and, from the button, starts the tracking
 * service for it once fine location permission is granted. The map arrives asynchronously, so mMap
 * stays null until onMapReady, and the saved map type is applied both then and on every resume. A
 * tap replaces the previous marker. The chosen point is kept in a field that both the button
 * handler and the permission callback read.
 */
package com.lantaren.locationreminder.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lantaren.locationreminder.R;
import com.lantaren.locationreminder.services.NewLocationService;
import com.lantaren.locationreminder.utility.Utility;

//location remind

public class BottomTabOne extends Fragment implements OnMapReadyCallback, GoogleMap.OnMapClickListener {

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION = 0;
    GoogleMap mMap;
    /**
     * The single marker on the map, removed before the next one is added.
     */
    Marker destinationMarker;
    /**
     * Null until the first map tap; setAlarm will not start tracking while it is null.
     */
    LatLng destination;
    Button buttonSetAlarm;

    public BottomTabOne() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_tab_one, container, false);
        buttonSetAlarm = (Button) view.findViewById(R.id.button_set_alarm);
        buttonSetAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAlarm();
            }
        });
        // The map fragment is nested in this fragment's layout, so it is found through the child
        // manager; onMapReady is called later on the main thread.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map type may have been changed on the settings tab meanwhile.
        showSavedMapType();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMapClickListener(this);
        showSavedMapType();
    }

    /**
     * The settings spinner lists Normal, Satellite, Terrain, Hybrid: GoogleMap's types 1 to 4.
     */
    private void showSavedMapType() {
        // onResume can run before the map is ready, in which case onMapReady applies the type
        // instead.
        if (mMap != null) {
            // Adds MAP_TYPE_NORMAL (1) to the saved spinner position: position 0 gives 1 (normal)
            // and position 3 gives 4 (hybrid). With nothing saved, getInt returns 0, which gives
            // normal.
            mMap.setMapType(Utility.getTinyDB(getActivity()).getInt("pref_selected_map") + GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    @Override
    public void onMapClick(LatLng point) {
        if (destinationMarker != null) {
            destinationMarker.remove();
        }
        destination = point;
        destinationMarker = mMap.addMarker(new MarkerOptions().position(point).title(getString(R.string.destination)));
    }

    private void setAlarm() {
        // There are three cases. With no destination yet a hint is shown; with the permission
        // missing it is requested and tracking resumes in the callback; otherwise tracking starts
        // at once.
        if (destination == null) {
            Toast.makeText(getActivity(), R.string.select_destination, Toast.LENGTH_LONG).show();
        } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        } else {
            startTracking();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denied or cancelled request, which gives an empty result array, does nothing, so the
        // user must tap the button again.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startTracking();
        }
    }

    private void startTracking() {
        // The extra names must match the ones NewLocationService reads; starting it again replaces
        // its destination.
        Intent intent = new Intent(getActivity(), NewLocationService.class);
        intent.putExtra("destination_lat", destination.latitude);
        intent.putExtra("destination_lon", destination.longitude);
        getActivity().startService(intent);
        Toast.makeText(getActivity(), R.string.alarm_set, Toast.LENGTH_LONG).show();
    }
}
