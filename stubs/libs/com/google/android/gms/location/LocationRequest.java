// Stand-in for Google Play services' LocationRequest: the stand-in client forwards every
// provider's updates whatever the priority set.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Priority is discarded here; Play services' request stores it.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
