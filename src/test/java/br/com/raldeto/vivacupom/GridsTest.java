/*
 * Drives the category and store grids on a 360 by 640 dp screen. Each test waits for a grid's
 * adapter, checks the grid's column count and one cell's label, then clicks that cell. It then
 * builds the screen that the click started from the captured intent and waits for that screen's
 * content to load before checking it.
 */
package br.com.raldeto.vivacupom;

import static org.junit.Assert.*;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.StartApp;
import br.com.raldeto.vivacupom.json.vo.CouponVO;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class GridsTest extends AppTestBase {

	/** On a portrait phone the grids take their columns from the width. */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void categoryCellOpensItsCouponsPaged() throws Exception {
		CategoriesActivity cats = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
		GridView gv = cats.findViewById(R.id.gvCategory);
		waitFor(() -> gv.getAdapter());
		assertEquals(3, gv.getNumColumns());
		assertEquals("Bares e Restaurantes", ((TextView) gv.getChildAt(1).findViewById(R.id.tvCellCateg)).getText().toString());
		// The click passes the child view, its position and its id, which are what the grid's own
		// listener receives; position 1 is the second cell, whose label was checked just above.
		gv.performItemClick(gv.getChildAt(1), 1, gv.getItemIdAtPosition(1));

		// nextStarted returns the intent the cell click started, so the category screen is built
		// with the extras that click put in it.
		CategoryActivity cat = Robolectric.buildActivity(CategoryActivity.class, nextStarted(cats)).setup().get();
		ListView lv = cat.findViewById(R.id.lvCategories);
		// The rows load asynchronously; mFinishLoading turning true means the last page has
		// arrived, so the row count and footer checked below are final.
		waitFor(() -> cat.mFinishLoading ? true : null);
		assertEquals("Bares e Restaurantes", text(cat, R.id.tvHeader));
		List<CouponVO> rows = StartApp.coupons(lv);
		assertEquals(3, rows.size());
		// Every row must carry category 27, the category the clicked cell opened.
		for (CouponVO c : rows) assertEquals(27, c.getCateId());
		assertEquals(cat.getString(R.string.no_more_results), text(cat, R.id.tvFooterNoConnection));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void storeCellOpensThatStore() throws Exception {
		StoresActivity stores = Robolectric.buildActivity(StoresActivity.class).setup().get();
		GridView gv = stores.findViewById(R.id.gvStores);
		waitFor(() -> gv.getAdapter());
		assertEquals(2, gv.getNumColumns());
		// The store grid has two columns at the same width, so index 3 is the second cell of the
		// second row.
		assertEquals("Moda Paulista", ((TextView) gv.getChildAt(3).findViewById(R.id.tvCellStore)).getText().toString());
		gv.performItemClick(gv.getChildAt(3), 3, gv.getItemIdAtPosition(3));

		StoreActivity store = Robolectric.buildActivity(StoreActivity.class, nextStarted(stores)).setup().get();
		// The store name stays empty until the store's data arrives, so empty text makes the
		// lambda return null and the wait goes on.
		waitFor(() -> text(store, R.id.tvStoreName).isEmpty() ? null : true);
		assertEquals("Moda Paulista", text(store, R.id.tvStoreName));
		assertTrue(store.findViewById(R.id.ivStoreEmail).isEnabled());
	}
}
