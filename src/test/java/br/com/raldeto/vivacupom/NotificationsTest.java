/*
 * Tests the location-triggered coupon notifications from fix to tap. Before each test the device
 * is placed in a city and NotificationsViva is created and started. fix() then simulates a GPS
 * location at that spot, waits for the service's background work and returns everything posted.
 * Each notification's tap intent carries its coupon, which coupons() collects as sorted ids and
 * which the tests use to open the details screen and its category popup. Session settings
 * (opt-out, next allowed time, chosen categories, first-time flag) decide what a fix posts.
 */
package br.com.raldeto.vivacupom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.StartApp;
import br.com.raldeto.vivacupom.json.vo.CategoryVO;
import br.com.raldeto.vivacupom.json.vo.CouponVO;
import br.com.raldeto.vivacupom.service.NotificationsViva;
import br.com.raldeto.vivacupom.util.SessionManager;
import br.com.raldeto.vivacupom.util.constants.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class NotificationsTest extends AppTestBase {

	private static final double LAT = -22.905, LON = -47.06; // Campinas: coupons 46, 47 (Sabor Caipira), 48 (TechMais)

	private SessionManager session() {
		return SessionManager.newInstance(RuntimeEnvironment.getApplication());
	}

	@Before
	public void startService() {
		StartApp.placeDevice(LAT, LON, "Campinas");
		// The start command is sent as the system would send it; idling the main looper runs
		// whatever the start posted before any fix arrives.
		Robolectric.buildService(NotificationsViva.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends the service a fix and returns what has been posted once its work is done. */
	private List<Notification> fix() throws Exception {
		Location at = new Location(LocationManager.GPS_PROVIDER);
		at.setLatitude(LAT);
		at.setLongitude(LON);
		at.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at);
		shadowOf(Looper.getMainLooper()).idle();
		// the app's tasks run one after another: once this one ran, theirs are done
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// The latch waits at most 20 s; a false result fails the test instead of hanging it.
		assertTrue(done.await(20, TimeUnit.SECONDS));
		// The second idle picks up notifications posted on the main thread after the background
		// work.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static Intent tap(Notification n) {
		// The intent saved in the notification's PendingIntent, which is the one a tap would
		// start.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	private static List<Integer> coupons(List<Notification> posted) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Notification n : posted) ids.add(((CouponVO) tap(n).getSerializableExtra("coupVO")).getCoupId());
		// Ids are sorted so comparisons ignore the order in which notifications were posted.
		Collections.sort(ids);
		return ids;
	}

	private static void click(Dialog d, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the label, and the first match is
		// clicked; a label that is absent fails with an index error.
		d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	@Test
	public void fixNearCouponsNotifiesAndTapOpensCouponWithCategoryPopup() throws Exception {
		List<Notification> posted = fix();
		assertEquals(Arrays.asList(46, 47, 48), coupons(posted));
		for (Notification n : posted) {
			CouponVO c = (CouponVO) tap(n).getSerializableExtra("coupVO");
			assertEquals("Cupom de Desconto! Você está próximo da " + c.getStorName(), n.tickerText);
			assertEquals("Desconto perto de você", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		}
		// The next notification is allowed 24 h after this run, checked to within 5 s.
		assertEquals(System.currentTimeMillis() + 24 * 60 * 60 * 1000, session().getNextNotification(), 5000);

		Intent tapped = tap(posted.get(0));
		assertEquals(CouponDetailsActivity.class.getName(), tapped.getComponent().getClassName());
		// The from extra marks the coupon as opened from a notification, and the details screen
		// then brings up the category popup.
		assertEquals(Constants.INTENT_NOTIFICATION, tapped.getStringExtra("from"));
		CouponDetailsActivity details = Robolectric.buildActivity(CouponDetailsActivity.class, tapped).setup().get();
		String store = ((CouponVO) tapped.getSerializableExtra("coupVO")).getStorName();
		assertEquals(store, ((TextView) details.findViewById(R.id.tvStorName)).getText().toString());
		Dialog popup = waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.lvNotifCategs) != null ? ShadowDialog.getLatestDialog() : null);
		assertTrue(popup.isShowing());
		ListAdapter categs = ((ListView) popup.findViewById(R.id.lvNotifCategs)).getAdapter();
		assertEquals(20, categs.getCount()); // the categories of São Paulo's coupons
		assertEquals("Automotivo", ((CategoryVO) categs.getItem(0)).getCateName());
		// "Nenhuma" unchecks every category and stores an empty list; "Todas" below checks all 20
		// and stores all of them.
		click(popup, "Nenhuma");
		assertFalse(((CategoryVO) categs.getItem(0)).isChecked());
		assertTrue(session().getStringArrayPref(SessionManager.KEY_LIST_NOTIFICATION_CATEGS).isEmpty());
		click(popup, "Todas");
		assertTrue(((CategoryVO) categs.getItem(19)).isChecked());
		assertEquals(20, session().getStringArrayPref(SessionManager.KEY_LIST_NOTIFICATION_CATEGS).size());
		click(popup, "Fechar");
		assertFalse(popup.isShowing());

		// the next coupon opened from a notification offers no popup
		int dialogs = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(CouponDetailsActivity.class, tap(posted.get(1))).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void nothingIsPostedWhenOptedOutOrTooSoon() throws Exception {
		// Either the opt-out or a next allowed time still a minute away makes a fix post nothing.
		session().setWantNotification(false);
		assertTrue(fix().isEmpty());
		session().setWantNotification(true);
		session().setNextNotification(System.currentTimeMillis() + 60 * 1000);
		assertTrue(fix().isEmpty());
	}

	@Test
	public void aCouponShownThreeTimesIsNotNotifiedAgain() throws Exception {
		List<Notification> posted = null;
		for (int i = 0; i < 4; i++) {
			// Setting the next time to 0 before each fix lifts the 24 h wait, so only the
			// per-coupon count limits what is posted.
			session().setNextNotification(0);
			posted = fix();
		}
		// three runs post 46, 47 and 48 each; the fourth posts none
		assertEquals(Arrays.asList(46, 46, 46, 47, 47, 47, 48, 48, 48), coupons(posted));
	}

	@Test
	public void afterTheFirstTimeOnlyTheChosenCategoriesAreAskedFor() throws Exception {
		// After the first time only categories 17 and 33 are asked for, and of the city's coupons
		// only 48 falls in them.
		session().setFirstTimeOnNotification(false);
		session().setStringArrayPref(SessionManager.KEY_LIST_NOTIFICATION_CATEGS, new ArrayList<String>(Arrays.asList("17", "33")));
		assertEquals(Arrays.asList(48), coupons(fix()));
	}
}
