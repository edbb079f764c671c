/*
 * Exercises the paged coupon lists, the rate prompt and the side menu through built activities.
 * The list tests follow one pattern: build a LazyListActivity, wait in rows() for a page, call
 * scrollToEnd() so the list's scroll listener asks for the next page, then read the rows from the
 * ListView and the footer text. mFinishLoading tells whether paging has stopped. Values written
 * through session() carry over to activities built later in the same test, so a city or rate flag
 * set there shapes the next screen. Each call to ratePrompt() builds a fresh HomeActivity.
 */
package br.com.raldeto.vivacupom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.StartApp;
import br.com.raldeto.vivacupom.json.vo.CouponVO;
import br.com.raldeto.vivacupom.service.ServicesViva;
import br.com.raldeto.vivacupom.util.LazyListActivity;
import br.com.raldeto.vivacupom.util.SessionManager;
import br.com.raldeto.vivacupom.util.constants.Constants;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home and new lists, the rate prompt, the side menu; the paging end. */
public class HomeListTest extends AppTestBase {

	private static SessionManager session() {
		// A new SessionManager on each call; the tests rely on its stored values reaching the
		// activities built afterwards.
		return SessionManager.newInstance(RuntimeEnvironment.getApplication());
	}

	/** The list's rows once its page has come (the first page, or the one after {@code before} rows). */
	private static List<CouponVO> rows(LazyListActivity a, int before) throws Exception {
		ListView list = a.findViewById(R.id.lvCoupons);
		// The wait ends when more than before rows are shown, or when loading has finished without
		// adding any; otherwise the lambda yields null and the wait goes on. With before = 30 and
		// a second page of 7 rows, this returns 37 rows.
		return waitFor(() -> StartApp.coupons(list).size() > before || a.mFinishLoading ? StartApp.coupons(list) : null);
	}

	/** Scrolls to the list's last row, as the user does; the list's onScroll asks for the next page. */
	private static void scrollToEnd(LazyListActivity a) {
		ListView list = a.findViewById(R.id.lvCoupons);
		// Selecting the last index (29 when 30 rows are shown) brings the last row into view,
		// which is what makes the list ask for the next page.
		list.setSelection(StartApp.coupons(list).size() - 1);
	}

	private static String footer(LazyListActivity a) {
		return ((TextView) a.findViewById(R.id.tvFooterNoConnection)).getText().toString();
	}

	@Test
	public void homePagesAndOpensACoupon() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(30, rows(home, 0).size());
		// The first page gives 30 rows, and paging is still open because more may come.
		assertFalse(home.mFinishLoading);
		scrollToEnd(home);
		List<CouponVO> all = rows(home, 30);
		// The total is 30 + 7, and paging is now marked finished, so the footer shows the end
		// text.
		assertEquals(37, all.size());
		assertTrue(home.mFinishLoading);
		assertEquals("Não há mais cupons.", footer(home));

		// Row 33 belongs to the second page; the details screen must get that very coupon, passed
		// whole as the coupVO extra.
		shadowOf((ListView) home.findViewById(R.id.lvCoupons)).performItemClick(33);
		Intent open = nextStarted(home);
		assertEquals(".CouponDetailsActivity", open.getComponent().getShortClassName());
		assertEquals(all.get(33).getCoupId(), ((CouponVO) open.getSerializableExtra("coupVO")).getCoupId());
	}

	/** An empty first page says "no results"; an empty page after rows says "no more". */
	@Test
	public void pagingEndsOnAnEmptyPage() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(30, rows(home, 0).size());
		// The session city is switched between pages, so the second request, made for a city
		// without coupons, returns an empty page after 30 rows.
		session().setMyCity(ServicesViva.getCity("4").get(0)); // Santos: no coupons
		scrollToEnd(home);
		waitFor(() -> home.mFinishLoading ? true : null);
		// The rows already shown stay; the empty page only ends paging and sets the end footer.
		assertEquals(30, StartApp.coupons(home.findViewById(R.id.lvCoupons)).size());
		assertEquals("Não há mais cupons.", footer(home));

		// The session still holds the city without coupons, so a new home screen gets an empty
		// first page and shows the other footer text.
		HomeActivity empty = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(0, rows(empty, 0).size());
		assertTrue(empty.mFinishLoading);
		assertEquals("Nenhum cupom encontrado.", footer(empty));
	}

	/** A page that fails says so, adds no rows and ends nothing; the user's next scroll asks it again. */
	@Test
	public void aFailedPageIsAskedAgainOnScrolling() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = home.findViewById(R.id.lvCoupons);
		assertEquals(30, rows(home, 0).size());
		// The working address is kept so it can be put back; appending a path makes every
		// following request fail.
		String ok = Constants.URL_SERVICE;
		Constants.URL_SERVICE = ok + "down/";
		scrollToEnd(home);
		View footer = home.findViewById(R.id.tvFooterNoConnection);
		// Either outcome ends the wait, so the next assertion reports which one happened instead
		// of waiting out a timeout.
		waitFor(() -> footer.isShown() || StartApp.coupons(list).size() > 30 ? true : null);
		assertEquals(30, StartApp.coupons(list).size());
		assertEquals("Sem conexão com a internet.", footer(home));
		// A failed page does not mark paging finished, which is what lets a later scroll ask for
		// it again.
		assertFalse(home.mFinishLoading);
		// While the address is still broken, the first pages of Novos and Proximos fail the same
		// way and show the same footer.
		for (Class<? extends LazyListActivity> c : List.of(NovosActivity.class, ProximosActivity.class)) {
			LazyListActivity other = Robolectric.buildActivity(c).setup().get();
			View otherFooter = other.findViewById(R.id.tvFooterNoConnection);
			waitFor(() -> otherFooter.isShown() ? true : null);
			assertEquals("Sem conexão com a internet.", footer(other));
			assertFalse(other.mFinishLoading);
		}
		Constants.URL_SERVICE = ok;

		// The user drags the list back a little.
		long t = SystemClock.uptimeMillis();
		// A drag from y 100 to y 300 over 100 ms moves the list away from its end, so the
		// following scrollToEnd is a fresh scroll that asks for the page again.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
		scrollToEnd(home);
		// The retried page brings the same 7 rows, 37 in all.
		assertEquals(37, rows(home, 30).size());
	}

	@Test
	public void novosAsksNewestFirst() throws Exception {
		NovosActivity novos = Robolectric.buildActivity(NovosActivity.class).setup().get();
		List<CouponVO> rows = rows(novos, 0);
		// Coupon 31 comes before coupon 14, so rows keep the order the newest-first request
		// returns and are not sorted by id.
		assertEquals(31, (int) rows.get(0).getCoupId());
		assertEquals(14, (int) rows.get(1).getCoupId());
	}

	/** The prompt of a new home screen, or null. */
	private static AlertDialog ratePrompt() {
		// Earlier dialogs are cleared, so a dialog found here belongs to this build; a dialog that
		// was built but is not showing counts as no prompt.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(HomeActivity.class).setup();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}

	@Test
	public void ratePromptButtons() throws Exception {
		AlertDialog prompt = ratePrompt();
		// The neutral button is "later": it closes the prompt, and the next home screen shows
		// none.
		prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> prompt.isShowing() ? null : true);
		assertNull(ratePrompt());

		// A last time of 0 puts the 24 h wait long past, so the prompt is due again.
		session().setLastTimeOnApplication(0);
		ratePrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button opens the store page and turns the session's wish to rate off.
		Intent market = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("market://details?id=br.com.raldeto.vivacupom", market.getDataString());
		assertFalse(session().getWantRateMe());

		// The wish is switched back on so the negative button can be checked; that button turns it
		// off as well.
		session().setWantRateMe(true);
		ratePrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The flag may clear after the click returns, so the wait lasts until it reads false.
		assertFalse(waitFor(() -> session().getWantRateMe() ? null : false));
		assertNull(ratePrompt());
	}

	/** Due again 24 h after "later" (a minute either side), not before. */
	@Test
	public void ratePromptWaits24Hours() throws Exception {
		// 86,340,000 ms is 24 h minus one minute, so the prompt is not due yet.
		session().setLastTimeOnApplication(System.currentTimeMillis() - 86_340_000L);
		assertNull(ratePrompt());
		// 86,460,000 ms is 24 h plus one minute, so the prompt is due.
		session().setLastTimeOnApplication(System.currentTimeMillis() - 86_460_000L);
		assertTrue(ratePrompt() != null);
	}

	@Test
	public void sideMenu() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The menu button has no id used here; it is taken as the first child of the logo's
		// parent.
		View menuButton = ((ViewGroup) home.findViewById(R.id.ivLogo).getParent()).getChildAt(0);
		menuButton.performClick();
		assertTrue(home.getSlidingMenu().isMenuShowing());
		menuButton.performClick();
		assertFalse(home.getSlidingMenu().isMenuShowing());
		// A full MENU key press, down then up, opens the menu; the BACK press that follows closes
		// it without finishing home.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertTrue(home.getSlidingMenu().isMenuShowing());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(home.getSlidingMenu().isMenuShowing());
		assertFalse(home.isFinishing());

		// Home's own entries: no flags, home stays. Novos, from another screen: CLEAR_TOP, it finishes.
		String[] screens = {"", "Proximos", "Novos", "Categories", "Stores", "MyCoupons", "Config", "Tutorial"};
		ViewGroup entries = (ViewGroup) home.getSlidingMenu().getMenu();
		// Index 0 is home itself and is skipped; entries 1 to 7 must each start the screen named
		// at the same index, with no flags, and leave the menu closed.
		for (int i = 1; i < screens.length; i++) {
			// Each entry click closes the menu, so it is opened again before every click.
			home.toggle();
			entries.getChildAt(i).performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals("." + screens[i] + "Activity", next.getComponent().getShortClassName());
			assertEquals(0, next.getFlags());
			assertFalse(home.getSlidingMenu().isMenuShowing());
		}
		assertFalse(home.isFinishing());

		// From a screen other than home, entry 0 returns to home with CLEAR_TOP and finishes the
		// current screen.
		NovosActivity novos = Robolectric.buildActivity(NovosActivity.class).setup().get();
		novos.toggle();
		((ViewGroup) novos.getSlidingMenu().getMenu()).getChildAt(0).performClick();
		Intent next = shadowOf(novos).getNextStartedActivity();
		assertEquals(".HomeActivity", next.getComponent().getShortClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
		assertTrue(novos.isFinishing());
	}
}
