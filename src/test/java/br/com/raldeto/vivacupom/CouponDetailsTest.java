/*
 * Opens a coupon from the new-coupons list and checks its detail screen: the view is counted once
 * at the backend, the three panels switch with their buttons, and the store and share actions send
 * their intents.
 */
package br.com.raldeto.vivacupom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.StartApp;
import br.com.raldeto.vivacupom.json.vo.CouponVO;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CouponDetailsTest extends AppTestBase {

	/**
	 * Gives one digit per panel, in the order coupon, description, rules, with 1 for visible; 010
	 * means only the description shows.
	 */
	private static String shown(CouponDetailsActivity d) {
		String s = "";
		for (int id : new int[] {R.id.llCoupDetailsCoup, R.id.llCoupDetailsDesc, R.id.llCoupDetailsRules}) {
			s += d.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
		}
		return s;
	}

	@Test
	public void detailsFromAList() throws Exception {
		NovosActivity list = Robolectric.buildActivity(NovosActivity.class).setup().get();
		ListView rows = list.findViewById(R.id.lvCoupons);
		// Waits until the backend coupons have filled the list.
		waitFor(() -> StartApp.coupons(rows).isEmpty() ? null : true);
		// Positions include the header rows, so skipping them clicks the first coupon.
		shadowOf(rows).performItemClick(rows.getHeaderViewsCount());
		Intent in = nextStarted(list);
		CouponVO c = (CouponVO) in.getSerializableExtra("coupVO");
		assertEquals(31, c.getCoupId());
		CouponDetailsActivity d = Robolectric.buildActivity(CouponDetailsActivity.class, in).setup().get();
		assertEquals(c.getCoupShortName(), ((TextView) d.findViewById(R.id.tvCoupShortName)).getText().toString());
		// The view is recorded asynchronously; once it is seen, the count must be exactly one.
		waitFor(() -> Backend.views(31) > 0 ? true : null);
		assertEquals(1, Backend.views(31));

		d.findViewById(R.id.ivDetalheDesc).performClick();
		// Each button shows its own panel and hides the other two.
		assertEquals("010", shown(d));
		assertEquals(c.getCoupDescription(), ((TextView) d.findViewById(R.id.tvDesc)).getText().toString());
		d.findViewById(R.id.ivDetalheRegras).performClick();
		assertEquals("001", shown(d));
		d.findViewById(R.id.ivDetalheCupom).performClick();
		assertEquals("100", shown(d));

		d.findViewById(R.id.ivDetalheStore).performClick();
		Intent store = shadowOf(d).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("7", store.getStringExtra("stor_id"));
		d.findViewById(R.id.ivShare).performClick();
		// The share action starts a chooser, and the text to share sits in the wrapped intent.
		Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(c.getCoupUrlViva()));
	}
}
