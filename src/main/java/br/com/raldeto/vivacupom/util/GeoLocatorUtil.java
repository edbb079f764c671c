package br.com.raldeto.vivacupom.util;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import br.com.raldeto.vivacupom.service.MyApp;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Classe que realiza as atividades de localizacao do usuario, retornando uma
 * Location.
 * 
 */
public class GeoLocatorUtil implements LocationListener, GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {
    // Variaveis de Controle
    private LocationClient mLocationClient;
    private static final String TAG = GeoLocatorUtil.class.getSimpleName();

    private Context ctx;
    private Location myLastLocation;

    /**
     * Shared by every instance and written only through the setters, which onLocationChanged
     * calls.
     */
    private static double myLocationLatitude;
    private static double myLocationLongitude;

    /**
     * 120 000 ms. It is compared with the difference of Location.getTime() values, which are in
     * milliseconds.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    private MyApp myApp;

    /**
     * Connection completes asynchronously. Until onConnected runs, getMyLocation returns null and
     * myApp has no location from this class (a failed connection gives it the last known one).
     */
    public GeoLocatorUtil(Context context) {
        this.ctx = context;

        if (mLocationClient == null || !mLocationClient.isConnected()) {
                mLocationClient = new LocationClient(context, this, this);
                mLocationClient.connect();
        }
        myApp = (MyApp) ctx.getApplicationContext();
    }

    /** Ends the client's connection; the screen that made this instance calls it at destroy. */
    public void disconnect() {
        mLocationClient.disconnect();
    }

    /**
     * Este metodo retorna a localizacao atual do usuario.
     * 
     * @return Location onde o usuario esta no momento
     */
    public Location getMyLocation() {
        // Returns the fix cached in onConnected, which is not refreshed later. The result is null
        // while disconnected or when no fix was cached.
        Location location = null;

        // Se o Google Play services esta conectado
        if (mLocationClient.isConnected()) {
            location = myLastLocation;
        }

        return location;
    }

    /**
     * An empty Criteria with enabledOnly false can pick a disabled provider. Only a non-null
     * result is passed to myApp.
     */
    public Location getLastKnownLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        String bestProvider = lm.getBestProvider(criteria, false);
        Log.v(TAG, "bestProvider: " + bestProvider);
        Location bestLocation = lm.getLastKnownLocation(bestProvider);

        if (bestLocation != null) {
            myApp.setMyLocation(bestLocation);
        }

        return bestLocation;
    }

    /**
     * Asks the geocoder for at most one address. Returns an empty string when there is no location
     * yet, none is found or the lookup throws IOException. getLocality itself may return null.
     */
    public String getMyCity() {
        String cidade = "";
        List<Address> address = null;

        try {
            Geocoder gc = new Geocoder(ctx, Locale.getDefault());
            Location myLocation = getMyLocation();

            if (myLocation != null) {
                address = gc.getFromLocation(myLocation.getLatitude(), myLocation.getLongitude(), 1);
            }
            if (address != null && address.size() > 0) {
                cidade = address.get(0).getLocality();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cidade;
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.v("GeoLocatorUtil", "On location changed: " + location);

        setMyLocationLatitude(location.getLatitude());
        setMyLocationLongitude(location.getLongitude());
        
        myApp.setMyLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Verifica se a nova localizao e melhor que a atual
     * 
     * @param location A localizao temporaria
     * @param currentBestLocation A melhor localizao atual
     * @return Verdadeira, se a localizao temporaria for melhor que a atual
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        // Checked before location, so two nulls give true.
        if (currentBestLocation == null) {
            // Uma nova localizao e sempre melhor que nenhuma localizao
            return true;
        }
        if (location == null) {
            return false;
        }

        // Verifica se a nova localizao e mais recente ou mais antiga
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        // Se for significativamente mais recente
        // retornamos (verdadeira)
        if (isSignificantlyNewer) {
            return true;
            // Se for significativamente mais antiga
            // Retorna (false)
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Verifica se a leitura e mais ou menos precisa
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Testa se o nova leitura veio do mesmo provedor
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Determinando se a localizao deve ser a melhor
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /** Verifica se dois provedores de localizaes so os mesmos */
    private static boolean isSameProvider(String provider1, String provider2) {
        // Null-safe equality: two null providers count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    public double getMyLocationLatitude() {
        return myLocationLatitude;
    }

    public void setMyLocationLatitude(double myLocationLatitude) {
        GeoLocatorUtil.myLocationLatitude = myLocationLatitude;
    }

    public double getMyLocationLongitude() {
        return myLocationLongitude;
    }

    public void setMyLocationLongitude(double myLocationLongitude) {
        GeoLocatorUtil.myLocationLongitude = myLocationLongitude;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        myLastLocation = getLastKnownLocation(ctx);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // getLastLocation may return null, and that null is passed on to myApp as well.
        myLastLocation = mLocationClient.getLastLocation();
        myApp.setMyLocation(myLastLocation);
    }
    
    @Override
    public void onDisconnected() {
    }
}
