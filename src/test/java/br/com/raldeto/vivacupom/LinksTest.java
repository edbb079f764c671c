/*
 * Feeds VIEW intents that carry web addresses to the app and checks where they lead. resolved()
 * asks the package manager which activities accept an address that names no target, while link()
 * and open() start a given screen with such an intent. A home link to a coupon or store starts a
 * further screen, which is captured with nextStarted and then built; the app's own links are
 * opened directly on their screen. shown() and listed() wait until a screen's text, or its full
 * coupon list, has loaded.
 */
package br.com.raldeto.vivacupom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import backend.StartApp;
import br.com.raldeto.vivacupom.json.vo.CouponVO;
import br.com.raldeto.vivacupom.service.ServicesViva;
import br.com.raldeto.vivacupom.util.LazyListActivity;
import br.com.raldeto.vivacupom.util.SessionManager;
import br.com.raldeto.vivacupom.util.constants.Constants;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Links open what they name. */
public class LinksTest extends AppTestBase {

	/**
	 * Every link is this base followed by a path such as cupom/8.
	 */
	private static final String SITE = "http://www.service.example/";

	private static Intent link(Class<? extends Activity> screen, String path) {
		// setClass fixes the target screen, so the intent reaches that screen even when no
		// manifest filter would accept the address.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + path)).setClass(RuntimeEnvironment.getApplication(), screen);
	}

	private static <T extends Activity> T open(Class<T> screen, String path) {
		return Robolectric.buildActivity(screen, link(screen, path)).setup().get();
	}

	/** The screens a link that names none resolves to. */
	private static List<String> resolved(String path) {
		// With no component set, the intent is matched against the manifest filters; the result is
		// the class names of all matching activities, or an empty list when none accepts it.
		return RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + path)), 0)
				.stream().map(r -> r.activityInfo.name).collect(Collectors.toList());
	}

	/** The coupon ids of the list once it has loaded all its pages. */
	private static List<Integer> listed(LazyListActivity screen, int list) throws Exception {
		// The test fails if loading never finishes; ids are sorted so the comparison ignores row
		// order.
		assertNotNull(waitFor(() -> screen.mFinishLoading ? true : null));
		return StartApp.coupons(screen.findViewById(list)).stream().map(CouponVO::getCoupId).sorted().collect(Collectors.toList());
	}

	/** The view's text once it starts with {@code prefix}; fails if it never does. */
	private static String shown(Activity a, int id, String prefix) throws Exception {
		TextView view = a.findViewById(id);
		// Empty text never counts, so an empty prefix waits for any non-empty text.
		String text = waitFor(() -> view.getText().length() > 0 && view.getText().toString().startsWith(prefix) ? view.getText().toString() : null);
		assertNotNull(prefix, text);
		return text;
	}

	@Test
	public void homeLinks() throws Exception {
		for (String site : new String[] { "cupons/tenis-3", "lojas/pet-amigo-5", "home/2" }) {
			// Each kind of web address is claimed by HomeActivity and by no other screen.
			assertEquals(site, List.of(HomeActivity.class.getName()), resolved(site));
		}
		// The id is the number after the last hyphen of the slug, so the "20" inside the slug is
		// ignored; it is passed on as the coup_id string extra.
		Intent coupon = nextStarted(open(HomeActivity.class, "cupons/tenis-casual-com-20-de-desconto-3"));
		assertEquals("3", coupon.getStringExtra("coup_id"));
		shown(Robolectric.buildActivity(CouponDetailsActivity.class, coupon).setup().get(), R.id.tvDesc, "Tênis casual");

		Intent store = nextStarted(open(HomeActivity.class, "lojas/pet-amigo-5"));
		assertEquals("5", store.getStringExtra("stor_id"));
		assertEquals("Pet Amigo", shown(Robolectric.buildActivity(StoreActivity.class, store).setup().get(), R.id.tvStoreName, ""));

		// home/2 switches the city, and the screen then lists only that city's coupons.
		HomeActivity campinas = open(HomeActivity.class, "home/2");
		assertEquals("Campinas (SP)", shown(campinas, R.id.tvCity, "C"));
		assertEquals(List.of(46, 47, 48), listed(campinas, R.id.lvCoupons));
	}

	@Test
	public void cityPickedAfterCouponLinkStays() throws Exception {
		// The controller is kept so the lifecycle of this same activity can be driven below.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, link(HomeActivity.class, "cupons/tenis-casual-com-20-de-desconto-3")).setup();
		nextStarted(home.get());
		SessionManager.newInstance(home.get()).setMyCity(ServicesViva.getCity("2").get(0));
		// The city changes while the coupon screen is in front; when home comes back, it starts
		// again.
		home.pause().stop().restart().resume();

		Intent again = nextStarted(home.get());
		// The restart intent carries no address, so the coupon link is not followed a second time
		// and the city picked in the meantime stays.
		assertNull(again.getData());
		HomeActivity restarted = Robolectric.buildActivity(HomeActivity.class, again).setup().get();
		assertEquals("Campinas (SP)", text(restarted, R.id.tvCity));
		assertEquals(List.of(46, 47, 48), listed(restarted, R.id.lvCoupons));
	}

	@Test
	public void ownLinks() throws Exception {
		for (String own : new String[] { "cupom/8", "loja/3", "categoria/73-3" }) {
			// No manifest filter claims these paths; they are reached only by intents that name
			// their screen.
			assertEquals(own, List.of(), resolved(own));
		}
		shown(open(CouponDetailsActivity.class, "cupom/8"), R.id.tvDesc, "Vinho da casa");
		assertEquals("TechMais Eletrônicos", shown(open(StoreActivity.class, "loja/3"), R.id.tvStoreName, ""));

		// The link sets both the category and the city that the list is loaded for.
		CategoryActivity category = open(CategoryActivity.class, "categoria/73-3");
		assertEquals("Ribeirão Preto (SP)", shown(category, R.id.tvCity, "R"));
		assertEquals("Casa e Decoração", shown(category, R.id.tvHeader, ""));
		assertEquals(List.of(43, 44), listed(category, R.id.lvCategories));
	}

	/** A slash or a query after a link's id; a coupon whose request fails stays unfilled. */
	@Test
	public void linkTailsAndAFailedCouponRequest() throws Exception {
		// A trailing slash or a query string after the id is ignored, and the id is still 3.
		assertEquals("3", nextStarted(open(HomeActivity.class, "cupons/tenis-3/?utm_source=x")).getStringExtra("coup_id"));
		shown(open(CouponDetailsActivity.class, "cupom/8/?utm_source=x"), R.id.tvDesc, "Vinho da casa");
		assertEquals("TechMais Eletrônicos", shown(open(StoreActivity.class, "loja/3/"), R.id.tvStoreName, ""));

		// Every request made after this line in the test fails.
		Constants.URL_SERVICE += "off/"; // every request fails
		CouponDetailsActivity failed = open(CouponDetailsActivity.class, "cupom/8");
		// The loading dialog closing marks the failed request as done.
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing() ? null : true);
		assertEquals("", text(failed, R.id.tvDesc));
		// With no coupon loaded, the discount and store buttons start nothing.
		failed.findViewById(R.id.ivDesconto).performClick();
		failed.findViewById(R.id.ivDetalheStore).performClick();
		assertNull(shadowOf(failed).getNextStartedActivity());
	}
}
