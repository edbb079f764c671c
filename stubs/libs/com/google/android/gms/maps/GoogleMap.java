// Stand-in for Google Maps v2's GoogleMap: draws nothing; keeps the markers, camera and listeners
// it is given, and lets a run or a test deliver map, marker and info-window (balloon) taps.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private LatLng cameraTarget;

    GoogleMap() {
    }

    /**
     * Does nothing here; the real map shows the my-location dot and its button.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** Moves the camera at once (there is nothing to animate). */
    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markers.size(), options);
        markers.add(marker);
        return marker;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // ---- Hooks for a run or a test: the map's state and the taps a user would make. ----

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The camera's target, or null before any camera move. */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    /** A tap on the map away from any marker: tells the map-click listener. */
    public void performMapClick(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    /**
     * A tap on a pin: tells the marker-click listener; unless it returns true, does the map's
     * default (centres the camera on the pin). Returns the listener's answer.
     */
    public boolean performMarkerClick(Marker marker) {
        // Unlike Maps v2, the default here opens no info window, while the real map also shows the
        // pin's balloon.
        boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        if (!consumed) {
            cameraTarget = marker.getPosition();
        }
        return consumed;
    }

    /** A tap on a pin's balloon: tells the info-window-click listener. */
    public void performInfoWindowClick(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
