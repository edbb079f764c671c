/*
 * Covers how CouponDetailsActivity hands out a discount, by coupon kind and by how the screen was
 * opened: a site link, a copied code, a printed code that needs a login and can be mailed, an
 * owned code, a deep link, and a request cut short by leaving. Coupons are fetched from the
 * backend by id and passed in through an intent as coupVO.
 */
package br.com.raldeto.vivacupom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.Backend;
import br.com.raldeto.vivacupom.json.vo.CouponVO;
import br.com.raldeto.vivacupom.service.ServicesViva;
import br.com.raldeto.vivacupom.util.SessionManager;

import com.facebook.Session;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class DiscountTest extends AppTestBase {

	/**
	 * Builds a one-entry parameter map for the service calls.
	 */
	private static HashMap<String, String> q(String key, String value) {
		HashMap<String, String> q = new HashMap<>();
		q.put(key, value);
		return q;
	}

	private static CouponDetailsActivity open(Intent in) {
		return Robolectric.buildActivity(CouponDetailsActivity.class, in).setup().get();
	}

	private static CouponDetailsActivity open(int coupId) throws Exception {
		// Fetches the coupon by id from the backend before opening the screen.
		return open(new Intent().putExtra("coupVO", ServicesViva.getDetailCoupon(q("coup_id", "" + coupId))));
	}

	/** The text of the view once it has one. */
	private static String text(CouponDetailsActivity d, int id) throws InterruptedException {
		TextView t = d.findViewById(id);
		// An empty view means the code has not arrived yet, so the looper runs until the view has
		// text.
		return waitFor(() -> t.length() > 0 ? t.getText().toString() : null);
	}

	@Test
	public void virtualOpensSiteCodeIsCopiedPrintedNeedsLoginThenMails() throws Exception {
		CouponDetailsActivity virtual = open(4);
		// The virtual coupon opens its offer page in WebViewActivity.
		virtual.findViewById(R.id.ivDesconto).performClick();
		Intent site = shadowOf(virtual).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), site.getComponent().getClassName());
		assertEquals("http://loja1.example.com.br/ofertas/4", site.getStringExtra("url"));

		CouponDetailsActivity withCode = open(3);
		assertEquals("CUPOM3OFF", text(withCode, R.id.tvDiscountCoupCode));
		// This is called directly, as the layout's click handler would be; the code goes to the
		// clipboard and the offer page opens.
		withCode.ClickObterDescontoCodigo(null);
		ClipboardManager clip = (ClipboardManager) withCode.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("CUPOM3OFF", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("http://loja1.example.com.br/ofertas/3", shadowOf(withCode).getNextStartedActivity().getStringExtra("url"));

		CouponDetailsActivity printed = open(1);
		printed.findViewById(R.id.ivDesconto).performClick();
		// With no user signed in, the printed coupon asks for a login first.
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Login", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		Session.setTestUser("100001", "Maria Teste", "maria.teste@example.com");
		// With a test user set, the positive button logs in, and the code request follows.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String code = text(printed, R.id.tvDiscountCode);
		assertTrue(code.startsWith("VC-1-"));
		assertEquals(View.VISIBLE, printed.findViewById(R.id.llDescontoCupomEmail).getVisibility());
		AlertDialog congrats = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// A dialog announcing the code follows the redeem.
		assertTrue(shadowOf(congrats).getMessage().toString().contains(code));

		printed.ClickSendEmail(null);
		Dialog sent = waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvEmailCupom) != null ? ShadowDialog.getLatestDialog() : null);
		// The backend records the address, the account id and the code of each mail.
		assertEquals("maria.teste@example.com 1 " + code, Backend.mails().get(0).toString());
		assertEquals("O cupom " + code + " foi enviado para o email maria.teste@example.com",
				((TextView) sent.findViewById(R.id.tvEmailCupom)).getText().toString());
	}

	@Test
	public void discountBranchByTypeAndOrigin() throws Exception {
		// from My coupons: the code already redeemed, no login asked
		HashMap<String, String> mine = q("acco_id", "1");
		mine.put("type_id", "1");
		CouponVO owned = ServicesViva.getMyCoupons(mine).get(0);
		// The from extra marks the screen as opened from My coupons.
		CouponDetailsActivity fromMine = open(new Intent().putExtra("coupVO", owned).putExtra("from", "ListMyCouponsActivity"));
		assertEquals("VC-1-0001", text(fromMine, R.id.tvDiscountCode));
		assertEquals(View.GONE, fromMine.findViewById(R.id.ivDesconto).getVisibility());

		// by a link, a coupon with a code shows it once fetched, without redeeming at the backend
		CouponDetailsActivity linked = open(new Intent(Intent.ACTION_VIEW, Uri.parse(Backend.start() + "cupons/3")));
		assertEquals("CUPOM3OFF", text(linked, R.id.tvDiscountCoupCode));
		assertEquals(View.GONE, linked.findViewById(R.id.ivDesconto).getVisibility());

		// a session already holding the account: a printed coupon gets its code without the dialog
		SessionManager.newInstance(RuntimeEnvironment.getApplication()).createLoginSession(ServicesViva.login(q("acco_auth_id", "100001")).get(0));
		CouponDetailsActivity printed = open(2);
		// Clears dialogs left by earlier screens, so a null below means this click showed none.
		ShadowAlertDialog.reset();
		printed.findViewById(R.id.ivDesconto).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(text(printed, R.id.tvDiscountCode).startsWith("VC-2-"));
	}

	/** Leaving while the code is asked for, then coming back: the button is offered again. */
	@Test
	public void leavingDuringTheRequestOffersTheButtonAgain() throws Exception {
		// A saved session sends the click straight to the request, with no login dialog.
		SessionManager.newInstance(RuntimeEnvironment.getApplication()).createLoginSession(ServicesViva.login(q("acco_auth_id", "100001")).get(0));
		ActivityController<CouponDetailsActivity> c = Robolectric.buildActivity(CouponDetailsActivity.class,
				new Intent().putExtra("coupVO", ServicesViva.getDetailCoupon(q("coup_id", "2")))).setup();
		ShadowPausedAsyncTask.overrideExecutor(task -> {}); // the request does not end while away
		c.get().findViewById(R.id.ivDesconto).performClick();
		// Runs the full leave-and-return cycle while the task is still pending.
		c.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// Progress is hidden even though the request never completed.
		assertEquals(View.GONE, c.get().findViewById(R.id.llProgress).getVisibility());
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.ivDesconto).getVisibility());
	}
}
