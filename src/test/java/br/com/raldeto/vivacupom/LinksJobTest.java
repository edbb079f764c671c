package br.com.raldeto.vivacupom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import backend.StartApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 4: links open what they name. */
public class LinksJobTest extends AppTestBase {

	private static final String SITE = "http://www.service.example/";

	private static <T extends Activity> T open(Class<T> screen, String path) {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + path)).setClass(RuntimeEnvironment.getApplication(), screen);
		return Robolectric.buildActivity(screen, link).setup().get();
	}

	/** The view's text once it starts with {@code prefix}; fails if it never does. */
	private static String shown(Activity a, int id, String prefix) throws Exception {
		TextView view = a.findViewById(id);
		String text = waitFor(() -> view.getText().length() > 0 && view.getText().toString().startsWith(prefix) ? view.getText().toString() : null);
		assertNotNull(prefix, text);
		return text;
	}

	@Test
	public void homeLinks() throws Exception {
		Intent coupon = nextStarted(open(HomeActivity.class, "cupons/tenis-casual-com-20-de-desconto-3"));
		assertEquals("3", coupon.getStringExtra("coup_id"));
		shown(Robolectric.buildActivity(CouponDetailsActivity.class, coupon).setup().get(), R.id.tvDesc, "Tênis casual");

		Intent store = nextStarted(open(HomeActivity.class, "lojas/pet-amigo-5"));
		assertEquals("5", store.getStringExtra("stor_id"));
		assertEquals("Pet Amigo", shown(Robolectric.buildActivity(StoreActivity.class, store).setup().get(), R.id.tvStoreName, ""));

		assertEquals("Ribeirão Preto (SP)", shown(open(HomeActivity.class, "home/3"), R.id.tvCity, "R"));
	}

	@Test
	public void ownLinks() throws Exception {
		shown(open(CouponDetailsActivity.class, "cupom/8"), R.id.tvDesc, "Vinho da casa");
		assertEquals("TechMais Eletrônicos", shown(open(StoreActivity.class, "loja/3"), R.id.tvStoreName, ""));

		CategoryActivity category = open(CategoryActivity.class, "categoria/73-3");
		assertEquals("Ribeirão Preto (SP)", shown(category, R.id.tvCity, "R"));
		assertEquals("Casa e Decoração", shown(category, R.id.tvHeader, ""));
		waitFor(() -> category.mFinishLoading ? true : null);
		assertEquals(73, (int) StartApp.coupons(category.findViewById(R.id.lvCategories)).get(0).getCateId());
	}
}
