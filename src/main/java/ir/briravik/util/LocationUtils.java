/*
 * Picks a last known device location from the GPS and network providers, and builds map bounds of
 * a given size around a point. getBestLastKnownLocation asks getLastKnownLocation once per
 * provider and prefers a fix from the last hour. getLastKnownLocation returns null when a provider
 * is disabled, fine location permission is missing, or the lookup throws. getBoundsAround is
 * independent of both. It searches for the degree offsets whose measured distance from the center
 * matches half of each requested span, then hands four edge points to a LatLngBounds builder.
 */
package ir.briravik.util;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.text.format.DateUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Class for location based utility methods
 */
public final class LocationUtils {
    /**
     * Without a GPS fix, the network fix is returned, which may itself be null. With both fixes, a
     * GPS fix under an hour old wins, then a fresh network fix, and if both are older the newer
     * one is returned. Example: GPS 90 minutes old and network 70 minutes old gives the network
     * fix.
     */
    public static Location getBestLastKnownLocation(Context context) {
        Location gpsLocation = getLastKnownLocation(LocationManager.GPS_PROVIDER, context);
        Location networkLocation = getLastKnownLocation(LocationManager.NETWORK_PROVIDER, context);
        Location bestLocation = networkLocation;
        if (gpsLocation != null) {
            if (networkLocation == null) {
                bestLocation = gpsLocation; // Use GPS, since no network location
            } else {
                // Check time
                final long cutoffTime = System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS;
                boolean isGpsOld = gpsLocation.getTime() < cutoffTime;
                boolean isNetworkOld = networkLocation.getTime() < cutoffTime;
                if (!isGpsOld) {
                    bestLocation = gpsLocation;
                } else {
                    bestLocation = !isNetworkOld ? networkLocation
                            : (gpsLocation.getTime() > networkLocation.getTime() ? gpsLocation : networkLocation);
                }
            }
        }
        return bestLocation;
    }

    /**
     * Returns the last known location of the given provider if the provider is enabled
     * and fine location permission is granted, null otherwise.
     * @return The last known location if available, null otherwise.
     */
    private static Location getLastKnownLocation(String provider, Context context) {
        // Both providers are gated on ACCESS_FINE_LOCATION. The catch turns any failure from the
        // manager into a null result instead of propagating it.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            if (locationManager.isProviderEnabled(provider)) {
                if (PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    location = locationManager.getLastKnownLocation(provider);
                }
            }
        } catch (Exception e) {
            // No location available
        }
        return location;
    }

    /**
     * Get bounds around a lat-long
     * @param center to calculate with around
     * @param radiusNorth from the center, in meters
     * @param radiusEast  from the center, in meters
     * @return calculated bounds
     */
    public static LatLngBounds getBoundsAround(final LatLng center, float radiusNorth, float radiusEast) {
        // Halving puts each edge half the given value from the center. So radiusEast 2000 gives
        // 1000 m east and 1000 m west, and the box spans 2000 m across.
        float halfRadiusNorth = radiusNorth / 2;
        float halfRadiusEast = radiusEast / 2;
        LatLngBounds.Builder builder = LatLngBounds.builder();
        // Each search ends only when the measured distance is within 1% of its target, e.g.
        // between 990 and 1010 m for a 1000 m half span.
        float tolerance = 0.01f;
        float[] distances = new float[1];
        double latitudeOffset = 1;
        double longitudeOffset = 1;
        boolean intersectionFound = false;
        double lastLongitude = 0;
        double lastLatitude = 0;
        // Search the longitude offset for the east and west bounds.
        for (;;) {
            Location.distanceBetween(center.latitude, center.longitude,
                    center.latitude, center.longitude + longitudeOffset, distances);
            // While trials fall short before any overshoot, the offset doubles from 1 degree.
            // After an overshoot, a short trial steps forward by half the gap and becomes the new
            // lower bound, and an overshoot moves back halfway toward that bound. With a 1000 m
            // target, 1 degree is far too long, so the offset halves to 0.5, 0.25 and so on until
            // a trial comes up short.
            if (distances[0] - halfRadiusEast < 0) {
                if (!intersectionFound) {
                    lastLongitude = longitudeOffset;
                    longitudeOffset *= 2;
                } else {
                    double previousOffset = longitudeOffset;
                    longitudeOffset += (longitudeOffset - lastLongitude) / 2;
                    lastLongitude = previousOffset;
                }
            } else {
                longitudeOffset -= (longitudeOffset - lastLongitude) / 2;
                intersectionFound = true;
            }
            if (!(Math.abs(distances[0] - halfRadiusEast) > (tolerance * halfRadiusEast))) {
                break;
            }
        }
        // East and west reuse one offset, because distance along a parallel is symmetric about the
        // center longitude.
        builder.include(new LatLng(center.latitude, center.longitude + longitudeOffset));
        builder.include(new LatLng(center.latitude, center.longitude - longitudeOffset));

        intersectionFound = false;
        lastLatitude = 0;
        lastLongitude = 0;
        latitudeOffset = 1;

        // Search the latitude offset for the north bound.
        for (;;) {
            Location.distanceBetween(center.latitude, center.longitude,
                    center.latitude + latitudeOffset, center.longitude, distances);
            if (distances[0] - halfRadiusNorth < 0) {
                if (!intersectionFound) {
                    lastLatitude = latitudeOffset;
                    latitudeOffset *= 2;
                } else {
                    double previousOffset = latitudeOffset;
                    latitudeOffset += (latitudeOffset - lastLatitude) / 2;
                    lastLatitude = previousOffset;
                }
            } else {
                latitudeOffset -= (latitudeOffset - lastLatitude) / 2;
                intersectionFound = true;
            }
            if (!(Math.abs(distances[0] - halfRadiusNorth) > (tolerance * halfRadiusNorth))) {
                break;
            }
        }
        builder.include(new LatLng(center.latitude + latitudeOffset, center.longitude));

        intersectionFound = false;
        lastLongitude = 0;
        // lastLongitude serves as the lower bound for this southward latitude search. It is reset
        // together with the 1 degree trial.
        latitudeOffset = 1;
        // Search the latitude offset for the south bound.
        for (;;) {
            Location.distanceBetween(center.latitude, center.longitude,
                    center.latitude - latitudeOffset, center.longitude, distances);
            if (distances[0] - halfRadiusNorth < 0) {
                if (!intersectionFound) {
                    lastLongitude = latitudeOffset;
                    latitudeOffset *= 2;
                } else {
                    double previousOffset = latitudeOffset;
                    latitudeOffset += (latitudeOffset - lastLongitude) / 2;
                    lastLongitude = previousOffset;
                }
            } else {
                latitudeOffset -= (latitudeOffset - lastLongitude) / 2;
                intersectionFound = true;
            }
            if (!(Math.abs(distances[0] - halfRadiusNorth) > (tolerance * halfRadiusNorth))) {
                break;
            }
        }
        builder.include(new LatLng(center.latitude - latitudeOffset, center.longitude));
        return builder.build();
    }
}
