// Stand-in for Google Play services' LocationClient: serves the device's location through
// android.location.LocationManager. connect() reports onConnected later on the main thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {
    private final LocationManager manager;
    private final ConnectionCallbacks callbacks;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, android.location.LocationListener> forwarders =
            new HashMap<LocationListener, android.location.LocationListener>();
    private volatile boolean connecting;
    private volatile boolean connected;

    public LocationClient(Context context, ConnectionCallbacks callbacks,
            OnConnectionFailedListener failedListener) {
        // The failed listener is dropped, since connecting never fails here, unlike Play services.
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callbacks = callbacks;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return; // disconnected before the connection completed
                }
                connecting = false;
                connected = true;
                callbacks.onConnected(null);
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
        for (android.location.LocationListener forwarder : forwarders.values()) {
            manager.removeUpdates(forwarder);
        }
        forwarders.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    /** The newest last-known fix among the manager's providers, or null. */
    public Location getLastLocation() {
        // No connected check: Play services throws IllegalStateException before onConnected, while
        // this stub answers at any time.
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location fix;
            try {
                fix = manager.getLastKnownLocation(provider);
            } catch (RuntimeException e) { // no permission or unknown provider
                fix = null;
            }
            if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                newest = fix;
            }
        }
        return newest;
    }

    /** Forwards the updates of every enabled provider but the passive one to the listener, on the main thread. */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(listener);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        forwarders.put(listener, forwarder);
        for (String provider : manager.getProviders(true)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue; // it echoes the other providers' fixes: one fused stream, as the real client
            }
            try {
                // The request's interval and priority are ignored, and zero time and distance ask
                // for every fix, whereas Play services honours the LocationRequest.
                manager.requestLocationUpdates(provider, 0L, 0f, forwarder, Looper.getMainLooper());
            } catch (RuntimeException e) { // no permission or unknown provider
            }
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            manager.removeUpdates(forwarder);
        }
    }
}
