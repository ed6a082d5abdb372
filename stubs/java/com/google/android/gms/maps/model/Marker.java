// Stand-in for Google Maps (not served here): a marker placed on a GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> mapMarkers;
    private final LatLng position;

    /** Made by GoogleMap.addMarker, which passes the map's own list of markers. */
    public Marker(List<Marker> mapMarkers, LatLng position) {
        this.mapMarkers = mapMarkers;
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        mapMarkers.remove(this);
    }
}
