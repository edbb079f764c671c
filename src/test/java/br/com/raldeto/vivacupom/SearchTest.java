/*
 * Follows a search from the home header to the results screen. The header field sends a keyword
 * extra only when text has been typed. The results screen loads coupons for that keyword and, on
 * its store tab, stores. An unknown keyword shows the not-found message and view on each tab.
 */
package br.com.raldeto.vivacupom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.StartApp;
import br.com.raldeto.vivacupom.json.vo.StoreVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestBase {

	@Test
	public void headerSearchOpensCouponAndStoreResultsOrNotFound() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.ivSearch).performClick();
		EditText field = home.findViewById(R.id.etSearch);
		assertEquals(View.VISIBLE, field.getVisibility());
		// An empty field shows a toast and starts nothing.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Digite uma palavra a ser pesquisada", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		field.setText("pet");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// With text typed, the search starts the results screen and passes the text as the keyword
		// extra.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals("pet", next.getStringExtra("keyword"));
		home.findViewById(R.id.ivSearch).performClick(); // the search closed as it started: a tap opens it again
		assertEquals(View.VISIBLE, field.getVisibility());

		SearchActivity found = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
		ListView coupons = found.findViewById(R.id.lvCoupons);
		waitFor(() -> coupons.getAdapter());
		// The keyword "pet" matches four coupons and, on the store tab, one store.
		assertEquals(4, StartApp.coupons(coupons).size());
		found.findViewById(R.id.llTabStores).performClick();
		GridView stores = found.findViewById(R.id.gvStores);
		waitFor(() -> stores.getAdapter());
		assertEquals(1, stores.getAdapter().getCount());
		assertEquals("Pet Amigo", ((StoreVO) stores.getAdapter().getItem(0)).getStorName());

		// The results screen needs only the keyword extra, so it is built here without going
		// through the header.
		SearchActivity none = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("keyword", "xyzzy")).setup().get();
		TextView message = none.findViewById(R.id.tvSearchYourSearch);
		waitFor(() -> message.length() > 0 ? true : null);
		assertTrue(message.getText().toString().contains("encontrou nenhum cupom"));
		none.findViewById(R.id.llTabStores).performClick();
		// Switching tabs rewrites the message for stores, so the wait lasts until the message
		// mentions "loja".
		waitFor(() -> message.getText().toString().contains("loja") ? true : null);
		assertEquals(View.VISIBLE, none.findViewById(R.id.llNotFound).getVisibility());
	}
}
