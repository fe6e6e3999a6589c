// Stand-in for Google Maps' CameraUpdate: a change of camera (a new position, a new target and/or
// zoom, or bounds to fit) that GoogleMap.moveCamera/animateCamera applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    final LatLng target;
    final Float zoom;
    final LatLngBounds bounds;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    /** The camera after this update. Bounds are fitted by centring on them at a zoom that spans them. */
    CameraPosition apply(CameraPosition current) {
        if (bounds != null) {
            double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                    bounds.northeast.longitude - bounds.southwest.longitude);
            float fit = span > 0 ? (float) (Math.log(360 / span) / Math.log(2)) : 21;
            return new CameraPosition(bounds.getCenter(), Math.max(2, Math.min(21, fit)), 0, 0);
        }
        return new CameraPosition(target != null ? target : current.target,
                zoom != null ? zoom : current.zoom, current.tilt, current.bearing);
    }
}
