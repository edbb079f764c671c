/*
 * The start: launches the app in its host, Robolectric, against the web service replacement.
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Does the host's part only: starts Backend and points Constants.URL_SERVICE at it, puts the
 * device in São Paulo (location fix, geocoder answer), starts the launcher SplashScreenActivity,
 * lets it run to the next screen, starts that (HomeActivity) and prints what it shows.
 */
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.raldeto.vivacupom.HomeActivity;
import br.com.raldeto.vivacupom.R;
import br.com.raldeto.vivacupom.SplashScreenActivity;
import br.com.raldeto.vivacupom.json.vo.CouponVO;
import br.com.raldeto.vivacupom.util.constants.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.AreaGeocoder.class)
public class StartApp {

    static final double LAT = -23.5505, LON = -46.6333;

    /** The device's geocoder: every Geocoder the app makes answers with {@code area}
     * (Robolectric's ShadowGeocoder keeps its answer per Geocoder instance). */
    @Implements(Geocoder.class)
    public static class AreaGeocoder {
        public static List<Address> area = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            // Always true here, whereas a real device reports true only when a geocoding backend
            // is installed.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // The lat and lon are ignored: every point resolves to the same shared area list,
            // unlike a real Geocoder, which looks up the place at those coordinates.
            return new ArrayList<>(area.subList(0, Math.min(max, area.size())));
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // The place name is ignored as well, so any name answers with the same area, unlike a
            // real Geocoder's search by name.
            return getFromLocation(0, 0, max);
        }
    }

    @Test
    public void start() throws Exception {
        Constants.URL_SERVICE = Backend.start();
        placeDevice(LAT, LON, "São Paulo");

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        if (next == null || !HomeActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the start did not reach HomeActivity but " + next);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        ListView list = home.findViewById(R.id.lvCoupons);
        waitFor(() -> home.mFinishLoading || coupons(list).size() > 0 ? Boolean.TRUE : null);

        System.out.println("City: " + ((TextView) home.findViewById(R.id.tvCity)).getText());
        List<CouponVO> rows = coupons(list);
        System.out.println("Home list: " + rows.size() + " rows");
        for (CouponVO c : rows) {
            System.out.println("  " + c.getCoupId() + "  " + c.getCoupName() + "  (" + c.getStorName() + ")");
        }
    }

    /** Puts the device at lat/lon, with GPS and network fixes, and makes the geocoder name {@code city}. */
    public static void placeDevice(double lat, double lon, String city) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(lat);
            fix.setLongitude(lon);
            fix.setAccuracy(20);
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, fix);
        }
        Address here = new Address(new Locale("pt", "BR"));
        here.setLocality(city);
        here.setAdminArea(city);
        here.setCountryName("Brasil");
        here.setLatitude(lat);
        here.setLongitude(lon);
        AreaGeocoder.area = List.of(here);
    }

    /** The list's coupon rows (its adapter also holds the footer). */
    public static List<CouponVO> coupons(ListView list) {
        List<CouponVO> out = new ArrayList<>();
        Adapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) instanceof CouponVO) out.add((CouponVO) a.getItem(i));
        }
        return out;
    }

    /** Runs the main looper until {@code what} gives a value, for 20 s at most. */
    public static <T> T waitFor(Supplier<T> what) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = what.get();
            if (value != null) return value;
            Thread.sleep(20);
        }
        return null;
    }
}
