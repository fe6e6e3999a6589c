// Stand-in for Play services' GoogleApiAvailability. The stand-in maps are always there, so it
// answers SUCCESS unless a test sets another status.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();
    /** The status isGooglePlayServicesAvailable answers; a test may set it. */
    public static int status = ConnectionResult.SUCCESS;

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return status;
    }
}
