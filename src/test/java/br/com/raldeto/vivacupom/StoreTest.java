/*
 * Exercises StoreActivity against the backend data. A store fetched by id shows its name,
 * description, mail and share intents, coupon list, and an address pager with map pins. An address
 * at 0/0 is geocoded off the main thread to the device's area. The address pages still turn when
 * there is no GoogleMap. A StoreVO passed in as an extra fills the screen at once, and its tabs
 * load only once. The helpers reach the map through NiceSupportMapFragment, unwrap chooser
 * intents, and wait for loading dialogs to close.
 */
package br.com.raldeto.vivacupom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.StartApp;
import br.com.raldeto.vivacupom.fragments.NiceSupportMapFragment;
import br.com.raldeto.vivacupom.json.vo.StoreVO;
import br.com.raldeto.vivacupom.service.ServicesViva;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

public class StoreTest extends AppTestBase {

	private static GoogleMap map(StoreActivity a) {
		// The map fragment sits at R.id.map, and its getMap() gives the GoogleMap whose markers
		// and camera are checked.
		return ((NiceSupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** Waits until no loading dialog is left open. */
	private static void settle() throws InterruptedException {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Gives null, which keeps the wait going, while the latest dialog is still showing.
			// Having no dialog at all counts as settled.
			return d == null || !d.isShowing() ? true : null;
		});
	}

	private static Intent chosen(StoreActivity a) {
		// Mail and share start a chooser, so the intent being checked is the one inside the
		// chooser's EXTRA_INTENT.
		return shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void storeByIdShowsDescriptionCouponsAddressesMailAndShare() throws Exception {
		StartApp.placeDevice(-23.5505, -46.6333, "São Paulo");
		StoreActivity a = Robolectric.buildActivity(StoreActivity.class, new Intent().putExtra("stor_id", "1")).setup().get();
		TextView name = a.findViewById(R.id.tvStoreName);
		// The name is filled in when the store fetch answers. The lambda gives null while the name
		// is still empty.
		waitFor(() -> name.length() > 0 ? true : null);
		assertEquals("Moda Paulista", name.getText().toString());
		assertTrue(((TextView) a.findViewById(R.id.tvStoreDesc)).getText().toString().startsWith("Roupas femininas"));

		a.findViewById(R.id.ivStoreEmail).performClick();
		assertArrayEquals(new String[] {"contato@modapaulista.example.com.br"}, chosen(a).getStringArrayExtra(Intent.EXTRA_EMAIL));
		a.findViewById(R.id.ivShare).performClick();
		assertTrue(chosen(a).getStringExtra(Intent.EXTRA_TEXT).contains("http://loja1.example.com.br"));

		a.findViewById(R.id.ivStoreCoupons).performClick();
		ListView list = a.findViewById(R.id.lvCoupons);
		waitFor(() -> list.getAdapter());
		// Store 1 lists six coupons.
		assertEquals(6, StartApp.coupons(list).size());
		shadowOf(list).performItemClick(0);
		CouponDetailsActivity coupon = Robolectric.buildActivity(CouponDetailsActivity.class, nextStarted(a)).setup().get();
		// Opened from a store, the coupon details hide their store image. INVISIBLE keeps the
		// image's space in the layout.
		assertEquals(View.INVISIBLE, coupon.findViewById(R.id.ivDetalheStore).getVisibility());

		a.findViewById(R.id.ivStoreAddress).performClick();
		ViewPager pager = a.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter());
		// Store 1 has three addresses: one page and one pin for each.
		assertEquals(3, pager.getAdapter().getCount());
		List<Marker> pins = map(a).getMarkers();
		assertEquals(3, pins.size());
		// the third address is at 0/0: geocoded, here the device's area
		assertEquals(new LatLng(-23.5505, -46.6333), pins.get(2).getPosition());
		// After the looper runs, turning to page 1 moves the map camera to that address's
		// coordinates.
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new LatLng(-23.563, -46.67), map(a).getCameraTarget());
		View page = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
		page.findViewById(R.id.btStoreTracarRota).performClick();
		Intent route = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		// The route button opens a google.navigation URI built from the page's latitude and
		// longitude.
		assertEquals("google.navigation:ll=-23.563,-46.67", route.getDataString());
		page.findViewById(R.id.tvStoreTel2).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		// The page's second phone is called straight away with ACTION_CALL, using the number as it
		// appears in the data.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:(11)3000-1003", call.getDataString());
	}

	/** The device's geocoder, noting a call on the main thread. */
	@Implements(Geocoder.class)
	public static class OffMainGeocoder extends StartApp.AreaGeocoder {
		/**
		 * Set when any geocoding runs on the main looper's thread. The |= keeps a true once it has
		 * been seen.
		 */
		static boolean onMain;

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			onMain |= Looper.getMainLooper().isCurrentThread();
			// The answer itself is left to StartApp.AreaGeocoder.
			return super.getFromLocationName(name, max);
		}
	}

	/**
	 * OffMainGeocoder replaces Geocoder's shadow for this test only.
	 */
	@Test
	@Config(shadows = OffMainGeocoder.class)
	public void routeOfAGeocodedAddressGoesToItsPin() throws Exception {
		StartApp.placeDevice(-23.5505, -46.6333, "São Paulo");
		StoreActivity a = Robolectric.buildActivity(StoreActivity.class, new Intent().putExtra("stor_id", "5")).setup().get();
		waitFor(() -> ((TextView) a.findViewById(R.id.tvStoreName)).length() > 0 ? true : null);
		a.findViewById(R.id.ivStoreAddress).performClick();
		ViewPager pager = a.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter());
		// Idling runs whatever the geocoding posted back to the main thread, so that the marker
		// exists.
		shadowOf(Looper.getMainLooper()).idle();
		// its only address is at 0/0: geocoded to the device's area
		assertEquals(new LatLng(-23.5505, -46.6333), map(a).getMarkers().get(0).getPosition());
		// Geocoding must never have run on the main thread.
		assertFalse(OffMainGeocoder.onMain);
		View page = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
		page.findViewById(R.id.btStoreTracarRota).performClick();
		// The route uses the geocoded position, not the stored 0/0.
		assertEquals("google.navigation:ll=-23.5505,-46.6333", shadowOf(a).getNextStartedActivity().getDataString());
	}

	/** Where the map is unavailable, the address pages still turn. */
	@Test
	public void addressPagesTurnWithoutAMap() throws Exception {
		StoreActivity a = Robolectric.buildActivity(StoreActivity.class, new Intent().putExtra("stor_id", "1")).setup().get();
		waitFor(() -> ((TextView) a.findViewById(R.id.tvStoreName)).length() > 0 ? true : null);
		a.findViewById(R.id.ivStoreAddress).performClick();
		// googleMap is private, so reflection sets it to null after the address tab has been
		// opened.
		Field map = StoreActivity.class.getDeclaredField("googleMap");
		map.setAccessible(true);
		map.set(a, null); // what getMap() gives without a map
		ViewPager pager = a.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter());
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// The pager still lands on page 1 when there is no map to move.
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void tabsLoadOnceFromAStorePassedIn() throws Exception {
		HashMap<String, String> q = new HashMap<>();
		q.put("stor_id", "3");
		// Store 3 is fetched through ServicesViva.getStore and handed to the activity as the
		// storeVO extra.
		StoreVO tech = ServicesViva.getStore(q).get(0);
		StoreActivity a = Robolectric.buildActivity(StoreActivity.class, new Intent().putExtra("storeVO", tech)).setup().get();
		// filled from the extra at once, without waiting for a fetch
		assertEquals("TechMais Eletrônicos", ((TextView) a.findViewById(R.id.tvStoreName)).getText().toString());
		// Store 3 leaves the mail button disabled.
		assertFalse(a.findViewById(R.id.ivStoreEmail).isEnabled());

		ListView list = a.findViewById(R.id.lvCoupons);
		a.ClickStoreCoupons(null);
		ListAdapter first = waitFor(() -> list.getAdapter());
		a.ClickStoreDesc(null);
		a.ClickStoreCoupons(null);
		settle();
		// Leaving the coupon tab and coming back keeps the same adapter object, which shows the
		// coupons were not loaded again.
		assertSame(first, list.getAdapter());

		ViewPager pager = a.findViewById(R.id.pager);
		a.ClickStoreAddress(null);
		waitFor(() -> pager.getAdapter());
		a.ClickStoreAddress(null);
		settle();
		// A second address click must not add pins again: store 3's two addresses still give
		// exactly two markers.
		assertEquals(2, map(a).getMarkers().size());
	}
}
