// Stand-in for Google Maps' Marker: a marker placed on a stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {

    private final String title;
    private final LatLng position;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        title = options.getTitle();
        position = options.getPosition();
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }
}
