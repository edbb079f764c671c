// Stand-in for Google Maps v2's UiSettings: keeps the map's control and gesture switches.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean compass = true, myLocationButton = true, zoomControls = true;
    private boolean rotate = true, scroll = true, tilt = true, zoom = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        rotate = scroll = tilt = zoom = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotate = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scroll = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tilt = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoom = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scroll;
    }

    public boolean isZoomGesturesEnabled() {
        return zoom;
    }
}
