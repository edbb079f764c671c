/*
 * Tests the nearby screen, which shows coupons around the device both as a list and as map pins.
 * open() places the device, builds ProximosActivity and waits for rows. It stores the controller,
 * the list, the map and the list's first child, a header holding the map strip, in fields that the
 * tests then share. Clicking the map grows that header to the list's height, and back shrinks it
 * again before the screen is left. The locator test checks GeoLocatorUtil on its own.
 */
package br.com.raldeto.vivacupom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.StartApp;
import br.com.raldeto.vivacupom.fragments.NiceSupportMapFragment;
import br.com.raldeto.vivacupom.json.vo.CouponVO;
import br.com.raldeto.vivacupom.service.MyApp;
import br.com.raldeto.vivacupom.util.GeoLocatorUtil;
import br.com.raldeto.vivacupom.util.constants.Constants;

import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class ProximosTest extends AppTestBase {

	private ActivityController<ProximosActivity> ctrl;
	private ProximosActivity a;
	private ListView lv;
	private GoogleMap map;
	private View header;

	private List<CouponVO> open() throws Exception {
		StartApp.placeDevice(-23.5505, -46.6333, "São Paulo");
		ctrl = Robolectric.buildActivity(ProximosActivity.class).setup();
		a = ctrl.get();
		lv = a.findViewById(R.id.lvCoupons);
		List<CouponVO> rows = waitFor(() -> StartApp.coupons(lv).isEmpty() ? null : StartApp.coupons(lv));
		map = ((NiceSupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// Child 0 is the header; its height is the map strip, which grows to the full list height
		// when the map opens.
		header = lv.getChildAt(0);
		return rows;
	}

	private void back() {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private int opened() throws Exception {
		// The coupon id carried by the intent that a row or a balloon started.
		return ((CouponVO) nextStarted(a).getSerializableExtra("coupVO")).getCoupId();
	}

	@Test
	public void nearbyListWithDistancesPinsByCategoryAndRowAndBalloonOpenTheirCoupon() throws Exception {
		List<CouponVO> rows = open();
		assertEquals(new LatLng(-23.5505, -46.6333), map.getCameraTarget());
		TextView distance = lv.getChildAt(2).findViewById(R.id.tvRowCoupDistance);
		// Child 2 shows row 1 because the header takes child 0, so the distance shown belongs to
		// rows.get(1).
		assertEquals(rows.get(1).getStadDistance() + " km", distance.getText().toString());
		assertEquals(View.VISIBLE, distance.getVisibility());

		// Only coupons with a latitude get a pin; markers are expected in the same order as these
		// coupons.
		List<CouponVO> placed = rows.stream().filter(c -> c.getStadLat() != null).collect(Collectors.toList());
		assertEquals(placed.size(), map.getMarkers().size());
		for (int k = 0; k < placed.size(); k++) {
			Marker m = map.getMarkers().get(k);
			assertEquals(placed.get(k).getStadLat(), m.getPosition().latitude, 0);
			// Each pin's icon must be the resource mapped to its coupon's category.
			assertEquals(Constants.getPinCategories().get(placed.get(k).getCateId()), (Integer) m.getIcon().getResourceId());
		}

		lv.performItemClick(lv.getChildAt(2), 2, 0);
		assertEquals(rows.get(1).getCoupId(), opened());

		// A click anywhere on the map opens the map, growing the header to the whole list height.
		map.performMapClick(new LatLng(0, 0));
		assertEquals(lv.getHeight(), header.getLayoutParams().height);
		Marker pin = map.getMarkers().get(5);
		map.performMarkerClick(pin);
		map.performInfoWindowClick(pin);
		assertEquals(placed.get(5).getCoupId(), opened());
	}

	@Test
	public void locatorNamesNoCityBeforeItConnectsAndFallsBackToTheLastFixWhenItCannot() {
		StartApp.placeDevice(-23.5505, -46.6333, "São Paulo");
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		GeoLocatorUtil locator = new GeoLocatorUtil(app);
		assertEquals("", locator.getMyCity());
		// A failed connection makes the app's location fall back to the device's last fix, the one
		// placeDevice set.
		locator.onConnectionFailed(null);
		assertEquals(-23.5505, app.getMyLocation().getLatitude(), 0);
	}

	@Test
	public void balloonOnTheStripOpensTheMapAndBackShrinksItBeforeLeaving() throws Exception {
		open();
		int strip = header.getLayoutParams().height;
		// A balloon tapped while the map is only a strip opens the map rather than the coupon.
		map.performInfoWindowClick(map.getMarkers().get(0));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(lv.getHeight(), header.getLayoutParams().height);

		// The first back only shrinks the map; the second one leaves the screen.
		back();
		assertFalse(a.isFinishing());
		assertEquals(strip, header.getLayoutParams().height);
		back();
		assertTrue(a.isFinishing());
		// The location client is private, so it is read through reflection to check that
		// destroying the activity disconnects it.
		Field f = ProximosActivity.class.getDeclaredField("locationClient");
		f.setAccessible(true);
		LocationClient client = (LocationClient) f.get(a);
		assertTrue(client.isConnected());
		ctrl.destroy();
		assertFalse(client.isConnected());
	}
}
