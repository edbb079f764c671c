/*
 * Shows a growing list of coupons for the user's city, adding one page each time the user scrolls
 * to the end. Reaching the last row starts ListTask. It requests order "2", from set to the
 * adapter's current count, size set to Constants.SIZE_LIST, and a seed fixed for this activity. It
 * then appends the page to coupons, the same list the adapter shows. loadingMore, loadFailed and
 * mFinishLoading decide whether another request may start. onRestart restarts the screen when the
 * saved city has changed.
 */
package br.com.raldeto.vivacupom;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.raldeto.vivacupom.adapters.CouponAdapter;
import br.com.raldeto.vivacupom.json.vo.CouponVO;
import br.com.raldeto.vivacupom.service.ServicesViva;
import br.com.raldeto.vivacupom.util.LazyListActivity;
import br.com.raldeto.vivacupom.util.SessionManager;
import br.com.raldeto.vivacupom.util.constants.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class NovosActivity extends LazyListActivity {

	private static final String TAG = "NovosActivity";

	private ListView lvCoupons;
	private List<CouponVO> coupons;
	private CouponAdapter adapter;
	private List<CouponVO> addCoupons;
	private String seed;
	private boolean loadingMore;
	private boolean loadFailed;
	private boolean firstLoad = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before initUi, since the adapter is built on this same list and every page is
		// appended to it.
		coupons = new ArrayList<CouponVO>();

		setContentView(this, R.layout.activity_novos);

		initUi();
		initListeners();
		initCityBehavior();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Compares city names by value; when the saved city differs, the same intent starts again
		// with CLEAR_TOP so the screen reloads for the new city. A null mMyCity skips the check.
		if (mMyCity != null
				&& !mMyCity.getName().equals(
						(SessionManager.newInstance(mContext)).getMyCity()
								.getName())) {
			Intent i = getIntent();
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}

	private void initUi() {
		// One random seed per activity instance, sent unchanged with every page request; a new
		// instance draws a new seed.
		seed = String.valueOf((new Random()).nextInt());

		lvCoupons = (ListView) findViewById(R.id.lvCoupons);
		lvCoupons.setFocusableInTouchMode(true);
		lvCoupons.setFastScrollEnabled(true);

		// The adapter is attached to the list in ListTask.onPreExecute on the first load, not
		// here.
		adapter = new CouponAdapter(mContext, coupons);
	}

	public void initListeners() {
		lvCoupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				CouponVO coup = adapter.getItem(pos);

				Intent i = new Intent(NovosActivity.this,
						CouponDetailsActivity.class);
				i.putExtra("coupVO", coup);
				startActivity(i);
			}

		});

		lvCoupons.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: firstVisibleItem 10 with 5 visible rows of 15 in total gives 15, which
				// equals the total, so the next page is requested.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// Fires when the last row is visible. loadingMore is set in onPreExecute on the UI
				// thread, so repeated scroll events do not start a second task; loadFailed holds
				// the next one after a failure.
				if ((lastInScreen == totalItemCount) && !(loadingMore) && !loadFailed) {
					if (isConnected() && !mFinishLoading) {
						new ListTask().execute();
					} else {
						showFooterNoConnection();
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the user's scrolling reports a state, so a page that failed is asked again
				// then, not on every layout.
				loadFailed = false;
			}
		});
	}

	/**
	 * Loads the next page of coupons for the current city and appends it to the list.
	 */
	private class ListTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			addCoupons = new ArrayList<CouponVO>();

			if (firstLoad) {
				// Attached once, on the first run; clearing firstLoad stops later runs from
				// attaching it again.
				setListAdapter(lvCoupons, adapter);
				firstLoad = false;
			}

			loadingMore = true;
			showFooterLoading();
		}

		private synchronized void loadList() throws Exception {
			HashMap<String, String> mapCoupons = new HashMap<String, String>();
			mapCoupons.put("city_id", getMyCityFromPref().getId()
					.toString());
			mapCoupons.put("order", "2");
			mapCoupons
					.put("from", String.valueOf(adapter.getCount()));
			mapCoupons.put("size", Constants.SIZE_LIST.toString());
			mapCoupons.put("seed", seed);

			addCoupons = ServicesViva.getCoupons(mapCoupons);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				loadingMore = true;
				loadList();
			} catch (Exception e) {
				Log.e(TAG, "ListTask", e);
				// Set on the worker thread and read in onPostExecute on the UI thread.
				loadFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// A failure leaves coupons and mFinishLoading as they were, so a later scroll can
			// retry the same page.
			if (loadFailed) {
				showFooterNoConnection();
			} else if ((addCoupons != null) && (addCoupons.size() > 0)) {
				for (CouponVO vo : addCoupons) {
					coupons.add(vo);
				}
				adapter.notifyDataSetChanged();

				// A short page marks the end. For example, 7 coupons returned when SIZE_LIST is
				// larger sets mFinishLoading, so onScroll starts no further task.
				if (addCoupons.size() < Constants.SIZE_LIST.intValue()) {
					// Não tem mais cupons para carregar.
					changeFooterText(getString(R.string.no_more_results));
					mFinishLoading = true;
				}
			} else {
				// A null or empty page also ends loading; the footer says there are no results
				// only when nothing was ever shown.
				if (coupons.size() > 0) {
					changeFooterText(getString(R.string.no_more_results));
					mFinishLoading = true;
				} else {
					changeFooterText(getString(R.string.no_results));
					mFinishLoading = true;
				}
			}

			// Cleared last, so only after this can the next scroll to the end start another page.
			loadingMore = false;
		}
	}
}
