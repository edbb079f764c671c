/*
 * Runs the account flows against the backend replacement: Facebook login and logout from the
 * settings screen, the My coupons counts, list and detail, a login whose user request comes back
 * empty, and delCoupon at the service layer. Setting a test user through Session is what makes a
 * login succeed. waitFor runs the main looper until the asynchronous requests land.
 */
package br.com.raldeto.vivacupom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import br.com.raldeto.vivacupom.json.vo.CouponVO;
import br.com.raldeto.vivacupom.service.ServicesViva;
import br.com.raldeto.vivacupom.util.SessionManager;

import com.facebook.Session;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Login and logout, my coupons, and delCoupon. */
public class AccountTest extends AppTestBase {

	@Test
	public void configLoginKeepsTheAccountAndLogoutClearsIt() throws Exception {
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		// Reads the same saved session that the activity updates.
		SessionManager session = SessionManager.newInstance(config);
		TextView line = config.findViewById(R.id.tvConfigLoginLogoutFacebook);
		line.performClick(); // no Facebook user: the login fails, nothing is kept
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(session.isLoggedIn());

		Session.setTestUser("100001", "Maria Teste", "maria.teste@example.com");
		line.performClick();
		// The login finishes asynchronously, so the looper runs until the session holds a user.
		waitFor(() -> session.isLoggedIn() ? true : null);
		// The backend maps this Facebook id to account 1.
		assertEquals(1, (int) session.getUser().getAccoId());
		assertEquals("Maria Teste", session.getUser().getAccoName());
		for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
			assertFalse(log.msg, log.msg.contains("100001")); // the credential stays out of the log
		}
		// The line switches to offering a disconnect.
		assertEquals(config.getString(R.string.disconnect_facebook), line.getText().toString());

		line.performClick();
		// Logout needs no waiting before these checks.
		assertFalse(session.isLoggedIn());
		// The kept user is reset, leaving account id 0.
		assertEquals(0, (int) session.getUser().getAccoId());
		assertEquals(config.getString(R.string.connect_facebook), line.getText().toString());
	}

	@Test
	public void myCouponsCountsOpenTheListAndACouponShowsItsCode() throws Exception {
		HashMap<String, String> redeem = new HashMap<String, String>();
		redeem.put("acco_id", "1");
		redeem.put("coup_id", "2");
		ServicesViva.getDiscount(redeem); // a second available coupon: counts 2, 1, 1
		Session.setTestUser("100001", "Maria Teste", "maria.teste@example.com");
		MyCouponsActivity my = Robolectric.buildActivity(MyCouponsActivity.class).setup().get();
		my.findViewById(R.id.ivLogFace).performClick();
		// The available row is enabled only once the counts have arrived.
		waitFor(() -> my.findViewById(R.id.llDisponiveis).isEnabled() ? true : null);
		assertEquals(1, (int) SessionManager.newInstance(my).getUser().getAccoId());
		assertEquals("2 1 1", text(my, R.id.tvDisponiveis) + " " + text(my, R.id.tvUtilizados) + " "
				+ text(my, R.id.tvExpirados));

		my.findViewById(R.id.llDisponiveis).performClick();
		// Robolectric does not launch the started activity, so it is built from the captured
		// intent.
		ListMyCouponsActivity list = Robolectric.buildActivity(ListMyCouponsActivity.class, nextStarted(my)).setup().get();
		assertEquals("DISPONIVEIS 2", text(list, R.id.tvMyCouponsTitleHeader) + " " + text(list, R.id.tvMyCouponsCountHeader));
		ListView rows = list.findViewById(R.id.lvCoupons);
		// Waits until the list has an adapter, which is set once the coupons arrive.
		waitFor(() -> rows.getAdapter());
		assertEquals(2, rows.getCount());

		shadowOf(rows).performItemClick(0);
		Intent details = nextStarted(list);
		CouponDetailsActivity coupon = Robolectric.buildActivity(CouponDetailsActivity.class, details).setup().get();
		// The detail screen shows the redeemed code carried by the first row.
		assertEquals("VC-1-0001", text(coupon, R.id.tvDiscountCode));
	}

	/** The "me" request answers no user: the login ends as failed and its dialog closes. */
	@Test
	public void myCouponsLoginWithoutAGraphUserEnds() throws Exception {
		MyCouponsActivity my = Robolectric.buildActivity(MyCouponsActivity.class).setup().get();
		Session.setTestUser("100001", "Maria Teste", "maria.teste@example.com");
		my.findViewById(R.id.ivLogFace).performClick();
		// Only the session opening runs; the user is removed before the me request is answered.
		shadowOf(Looper.getMainLooper()).runOneTask(); // the session opens
		Session.clearTestUser();
		// The failure is reported as a toast.
		assertEquals(my.getString(R.string.login_facebook_error), waitFor(ShadowToast::getTextOfLatestToast));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void delCouponRemovesTheCodeAndAnswersTheRest() throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("acco_id", "1");
		map.put("colo_code", "VC-6-0002");
		// The answer is the account's remaining coupons, in this order.
		List<CouponVO> rest = ServicesViva.delCoupon(map);
		assertEquals(2, rest.size());
		assertEquals("VC-1-0001", rest.get(0).getColoCode());
		assertEquals("VC-39-0003", rest.get(1).getColoCode());
		map.put("type_id", "2");
		// Afterwards the type 2 list for the account is empty.
		assertTrue(ServicesViva.getMyCoupons(map).isEmpty());
	}
}
