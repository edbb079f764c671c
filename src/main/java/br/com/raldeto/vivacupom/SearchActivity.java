/*
 * Displays search results for the keyword passed in the "keyword" intent extra, split into a
 * coupons list tab and a stores grid tab. Coupons are fetched at creation and stores only when
 * their tab is first chosen, each through its own AsyncTask that writes the shared coupons or
 * stores field in the background and binds an adapter on the UI thread. The isCouponsLoaded and
 * isStoresLoaded flags make later tab switches reuse the stored result instead of fetching again.
 * Submitting a new search from the editor starts a fresh SearchActivity and finishes this one.
 */
package br.com.raldeto.vivacupom;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.raldeto.vivacupom.adapters.CouponAdapter;
import br.com.raldeto.vivacupom.adapters.StoreAdapter;
import br.com.raldeto.vivacupom.clicks.ClicksSearch;
import br.com.raldeto.vivacupom.json.vo.CouponVO;
import br.com.raldeto.vivacupom.json.vo.StoreVO;
import br.com.raldeto.vivacupom.service.ServicesViva;
import br.com.raldeto.vivacupom.util.BaseActivity;
import br.com.beldelix.StringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends BaseActivity implements ClicksSearch {

	private static final String TAG = "SearchActivity";

	/**
	 * Tab identifiers passed to showNotFoundLayout to choose which tab is highlighted and which
	 * message is shown.
	 */
	private static final int COUPONS = 1;
	private static final int STORES = 2;

	private GridView gvStores;
	private ListView lvCoupons;

	private List<CouponVO> coupons;
	private List<StoreVO> stores;
	private StoreAdapter storeAdapter;
	private CouponAdapter coupAdapter;
	private String keyword;

	private LinearLayout llNotFound, llTabCoupons, llTabStores;
	private TextView tvYourSearch;

	private TextView tvSearchCoupons, tvSearchStores;
	private TextView tvSearchNotFound;
	private TextView tvSearchCheck;

	/**
	 * Set to true only in onPostExecute, so a task that was never started (offline) or was
	 * cancelled leaves the flag false and the next tab click fetches again.
	 */
	private boolean isCouponsLoaded;
	private boolean isStoresLoaded;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(this, R.layout.activity_search);

		// initUi must run first because initListeners attaches click listeners to lvCoupons and
		// gvStores, which would still be null otherwise.
		initUi();
		initListeners();

		keyword = getIntent().getStringExtra("keyword");

		// Only the coupons tab is loaded here; stores wait for ClickSearchStores.
		loadCoupons();
	}

	private void initUi() {
		lvCoupons = (ListView) findViewById(R.id.lvCoupons);
		gvStores = (GridView) findViewById(R.id.gvStores);

		llNotFound = (LinearLayout) findViewById(R.id.llNotFound);

		tvYourSearch = (TextView) findViewById(R.id.tvSearchYourSearch);
		llTabCoupons = (LinearLayout) findViewById(R.id.llTabCoupons);
		llTabStores = (LinearLayout) findViewById(R.id.llTabStores);

		tvSearchCoupons = (TextView) findViewById(R.id.tvSearchCoupons);
		tvSearchStores = (TextView) findViewById(R.id.tvSearchStores);

		tvSearchNotFound = (TextView) findViewById(R.id.tvSearchNotFound);
		tvSearchCheck = (TextView) findViewById(R.id.tvSearchCheck);

		setTypefaces(
				Arrays.asList(tvYourSearch, tvSearchCoupons, tvSearchStores,
						tvSearchNotFound, tvSearchCheck));
	}

	private void initListeners() {
		// Stored in an inherited field; on the IME search action, a non-empty query replaces this
		// screen with a new search rather than reloading it in place.
		mSearchListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (!StringUtil.isNull(mEtSearch)) {

						Intent i = new Intent(mContext, SearchActivity.class);
						i.putExtra("keyword", mEtSearch.getText().toString());
						startActivity(i);
						// Finishing keeps repeated searches from stacking SearchActivity instances
						// on the back stack.
						finish();

					} else {
						showToast("Digite uma palavra a ser pesquisada");
					}
					// The search action counts as handled even when the query is empty, so the
					// editor does not run its default action after the toast.
					handled = true;
				}
				return handled;
			}
		};

		lvCoupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// coupAdapter is created only when results exist, and the list stays empty before
				// that, so a click always finds an adapter.
				CouponVO coup = coupAdapter.getItem(pos);

				Intent i = new Intent(SearchActivity.this,
						CouponDetailsActivity.class);
				i.putExtra("coupVO", coup);

				startActivity(i);
			}
		});

		gvStores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				StoreVO store = storeAdapter.getItem(pos);

				Intent i = new Intent(SearchActivity.this, StoreActivity.class);
				i.putExtra("storeVO", store);

				startActivity(i);
			}
		});
	}

	/**
	 * The active tab gets the bold blue background and the other tab the plain blue one;
	 * showStoresLayout mirrors this.
	 */
	private void showCouponsLayout() {
		llNotFound.setVisibility(View.GONE);
		lvCoupons.setVisibility(View.VISIBLE);
		llTabCoupons.setBackgroundResource(R.color.blue_bold_vc);
		gvStores.setVisibility(View.GONE);
		llTabStores.setBackgroundResource(R.color.blue_vc);
	}

	private void showStoresLayout() {
		llNotFound.setVisibility(View.GONE);
		lvCoupons.setVisibility(View.GONE);
		llTabCoupons.setBackgroundResource(R.color.blue_vc);
		gvStores.setVisibility(View.VISIBLE);
		llTabStores.setBackgroundResource(R.color.blue_bold_vc);
	}

	/**
	 * Hides both result views and shows the not-found panel, highlighting the tab for type and
	 * writing a message that quotes the keyword.
	 */
	private void showNotFoundLayout(int type) {
		lvCoupons.setVisibility(View.GONE);
		gvStores.setVisibility(View.GONE);
		llNotFound.setVisibility(View.VISIBLE);

		if (type == COUPONS) {
			llTabCoupons.setBackgroundResource(R.color.blue_bold_vc);
			llTabStores.setBackgroundResource(R.color.blue_vc);
			tvYourSearch.setText("Sua busca por \"" + keyword
					+ "\" encontrou nenhum cupom de desconto.");
		} else {
			llTabCoupons.setBackgroundResource(R.color.blue_vc);
			llTabStores.setBackgroundResource(R.color.blue_bold_vc);
			tvYourSearch.setText("Sua busca por \"" + keyword
					+ "\" não encontrou nenhuma loja.");
		}
	}

	/**
	 * On first use, shows the coupons view and starts ListTask only if connected; after a
	 * completed load, it chooses between the list and the not-found panel from the stored result,
	 * e.g. an empty list shows not-found without a new request.
	 */
	private void loadCoupons() {

		if (!isCouponsLoaded) {
			showCouponsLayout();
			if (isConnected())
				new ListTask().execute();
		} else {
			if (coupons != null && coupons.size() > 0) {
				showCouponsLayout();
			} else {
				showNotFoundLayout(COUPONS);
			}
		}
	}

	private void loadStores() {

		if (!isStoresLoaded) {
			showStoresLayout();
			if (isConnected())
				new GridTask().execute();
		} else {
			if (stores != null && stores.size() > 0) {
				showStoresLayout();
			} else {
				showNotFoundLayout(STORES);
			}
		}
	}

	@Override
	public void ClickSearchCoupons(View v) {
		loadCoupons();
	}

	@Override
	public void ClickSearchStores(View v) {
		loadStores();
	}

	private class GridTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog progressDialog;

		// constructor
		public GridTask() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is cancelable by back but not by touching outside; cancelling calls
			// cancel(true), and by AsyncTask rules onPostExecute is then skipped, so
			// isStoresLoaded stays false.
			progressDialog = ProgressDialog.show(SearchActivity.this, null,
					getString(R.string.loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					GridTask.this.cancel(true);
				}
			};
			progressDialog.setOnCancelListener(cancelListener);
		}

		/**
		 * Builds the query from the city saved in preferences, the keyword and a fixed size of
		 * "99999", then assigns the service result directly to the shared stores field.
		 */
		private synchronized void loadGrid() throws Exception {
			HashMap<String, String> mapParameters = new HashMap<String, String>();
			mapParameters.put("city_id", getMyCityFromPref().getId().toString());
			mapParameters.put("keyword", keyword);
			mapParameters.put("size", "99999");

			stores = ServicesViva.searchStores(mapParameters);
		}

		// Call after onPreExecute method
		@Override
		protected Void doInBackground(Void... params) {

			// Any exception is only logged, so stores keeps its earlier value (null on first load)
			// and onPostExecute shows the not-found panel.
			try {
				loadGrid();
			} catch (Exception e) {
				Log.e(TAG, "GridTask", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			progressDialog.dismiss();

			if (stores != null && stores.size() > 0) {
				storeAdapter = new StoreAdapter(SearchActivity.this, stores);
				gvStores.setAdapter(storeAdapter);
				storeAdapter.notifyDataSetChanged();
			} else {
				showNotFoundLayout(STORES);
			}

			// Marked loaded even after a failed or empty request, so switching back to this tab
			// shows the not-found panel without retrying.
			isStoresLoaded = true;
		}
	}

	/**
	 * Same flow as GridTask, but fills coupons and lvCoupons through CouponAdapter and calls
	 * ServicesViva.searchCoupons.
	 */
	private class ListTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog progressDialog;

		// constructor
		public ListTask() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = ProgressDialog.show(SearchActivity.this, null,
					getString(R.string.loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					ListTask.this.cancel(true);
				}
			};
			progressDialog.setOnCancelListener(cancelListener);
		}

		private synchronized void loadList() throws Exception {
			HashMap<String, String> mapParameters = new HashMap<String, String>();
			mapParameters.put("city_id", getMyCityFromPref().getId().toString());
			mapParameters.put("keyword", keyword);
			mapParameters.put("size", "99999");

			coupons = ServicesViva.searchCoupons(mapParameters);
		}

		// Call after onPreExecute method
		@Override
		protected Void doInBackground(Void... params) {

			try {
				loadList();
			} catch (Exception e) {
				Log.e(TAG, "ListTask", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			progressDialog.dismiss();

			if (coupons != null && coupons.size() > 0) {
				coupAdapter = new CouponAdapter(SearchActivity.this, coupons);
				lvCoupons.setAdapter(coupAdapter);
				coupAdapter.notifyDataSetChanged();
			} else {
				showNotFoundLayout(COUPONS);
			}

			// As with stores, a failed coupon request is not retried when the tab is selected
			// again.
			isCouponsLoaded = true;
		}
	}

}
