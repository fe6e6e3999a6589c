// Stand-in for Google Maps' BitmapDescriptor: says which marker image to draw (a hue or a resource).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    public final float hue;
    public final int resourceId;

    BitmapDescriptor(float hue, int resourceId) {
        this.hue = hue;
        this.resourceId = resourceId;
    }
}
