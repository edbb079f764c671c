// Stand-in for Google Maps v2's CameraUpdate: a camera move to a target (the zoom is not kept).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
