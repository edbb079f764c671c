/*
 * Lists the coupons of one category for the session's city, a page at a time as the user scrolls.
 * The category comes from the "categVO" extra, defaulting to id 1, or from a deep-link URL. For a
 * deep link, GetCityTask and GetCategoryTask resolve the ids, and the list UI is built only when
 * the category is found. The scroll listener starts ListTask, which appends a page requested from
 * the current adapter count. The flags loadingMore, loadFailed and mFinishLoading decide whether
 * another page may start. Tapping a coupon opens its details.
 */
package br.com.raldeto.vivacupom;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import br.com.raldeto.vivacupom.adapters.CouponAdapter;
import br.com.raldeto.vivacupom.json.vo.CategoryVO;
import br.com.raldeto.vivacupom.json.vo.CityVO;
import br.com.raldeto.vivacupom.json.vo.CouponVO;
import br.com.raldeto.vivacupom.service.ServicesViva;
import br.com.raldeto.vivacupom.util.LazyListActivity;
import br.com.raldeto.vivacupom.util.constants.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

@SuppressLint("NewApi")
public class CategoryActivity extends LazyListActivity {
	private static final String TAG = "CategoryActivity";
	private ListView lvCategories;
	private List<CouponVO> coupons = new ArrayList<CouponVO>();
	private CouponAdapter adapter;
	private CategoryVO categVO;
	/**
	 * The adapter is attached to the list only by the first ListTask, through setListAdapter.
	 */
	private boolean firstLoad = true;
	private List<CouponVO> addCoupons;
	/**
	 * Chosen once per activity instance and sent unchanged with every page request.
	 */
	private String seed = String.valueOf(new Random().nextInt());
	private boolean loadingMore;
	private boolean loadFailed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(this, R.layout.activity_category);

		// Without the extra, and unless a deep link replaces it, the list shows category 1.
		categVO = (CategoryVO) getIntent().getSerializableExtra("categVO");
		if (categVO == null) {
			categVO = new CategoryVO();
			categVO.setCateId(1);
			categVO.setCateName("Diversos");
		}
		if (getIntent().getDataString() != null) {
			String url = getIntent().getDataString();
			// The deep-link path must end in "<cateId>-<cityId>". For example, ".../12-345" gives
			// cateId "12" and cityId "345". A segment with no hyphen keeps the session's city.
			String id = url.substring(url.lastIndexOf("/") + 1, url.length());
			String[] ids = id.split("-");
			String cateId = ids[0];
			String cityId = ids.length > 1 ? ids[1] : getMyCityFromPref().getId().toString();
			
			// On this path initUi is not called here; GetCategoryTask calls it, together with
			// initListeners, only when the category is found.
			new GetCityTask(cityId).execute();
			new GetCategoryTask(cateId).execute();
		} else {
			initUi();
			initListeners();
			initCityBehavior();
		}
	}

	private void initUi() {
		lvCategories = (ListView) findViewById(R.id.lvCategories);
		lvCategories.setFocusableInTouchMode(true);
		lvCategories.setFastScrollEnabled(true);

		// The adapter wraps the shared coupons list, so ListTask only has to append to coupons and
		// notify.
		adapter = new CouponAdapter(mContext, coupons);

		setTextHeader(categVO.getCateName());
	}

	public void initListeners() {
		lvCategories.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				CouponVO coup = adapter.getItem(pos);
				Intent i = new Intent(CategoryActivity.this,
						CouponDetailsActivity.class);
				i.putExtra("coupVO", coup);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		});

		lvCategories.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loads the next page once the last item is visible and no load is running.
				// mFinishLoading stops further pages after a short or empty page, loadFailed the
				// next one after a failure.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if ((lastInScreen == totalItemCount) && (!loadingMore) && !loadFailed) {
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

	private class GetCityTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays null when the lookup fails or returns nothing, and then initCityBehavior is
		 * skipped.
		 */
		CityVO city = null;
		private String cityId;

		public GetCityTask(String cityId) {
			this.cityId = cityId;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// SEARCH CITY
			setCity();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (city != null) {
				initCityBehavior(city);
			}
		}

		private void setCity() {
			try {
				List<CityVO> cities = ServicesViva.getCity(cityId);
				if ((cities != null) && (cities.size() > 0)) {
					// Only the first match is used.
					city = cities.get(0);
				}
				// Kept in the session before the list task, which runs after this one, reads it.
				mSessionManager.setMyCity(city);
			} catch (Exception e) {
				Log.e(TAG, "setCity()", e);
			}
		}

	}

	private class GetCategoryTask extends AsyncTask<Void, Void, Void> {
		CategoryVO category = null;
		private String cateId;

		public GetCategoryTask(String cateId) {
			this.cateId = cateId;
		}

		/**
		 * Takes the first category returned; on failure or no result, category stays null and no
		 * list UI is built.
		 */
		private void setCategory() {
			try {
				List<CategoryVO> categories = ServicesViva.getCategory(cateId);
				if ((categories != null) && (categories.size() > 0)) {
					category = categories.get(0);
				}
			} catch (Exception e) {
				Log.e(TAG, "setCategory()", e);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// SEARCH CATEGORY
			setCategory();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (category != null) {
				// Copies only id and name into a fresh CategoryVO before building the list. City
				// behaviour is left to GetCityTask.
				categVO = new CategoryVO();
				categVO.setCateId(category.getCateId());
				categVO.setCateName(category.getCateName());
				initUi();
				initListeners();
			}
		}

	}

	private class ListTask extends AsyncTask<Void, Void, Void> {
		/**
		 * The page offset is the number of coupons already shown. After 40 coupons, for example,
		 * the next request sends from=40 with size SIZE_LIST.
		 */
		private synchronized void loadList() throws Exception {
			HashMap<String, String> mapParameters = new HashMap<String, String>();
			mapParameters.put("city_id", getMyCityFromPref()
					.getId().toString());
			mapParameters.put("cate_id",
					String.valueOf(categVO.getCateId()));
			mapParameters.put("from",
					String.valueOf(adapter.getCount()));
			mapParameters
					.put("size", Constants.SIZE_LIST.toString());
			mapParameters.put("seed", seed);
			addCoupons = ServicesViva.getCoupons(mapParameters);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reset before each page, so a request that throws leaves an empty list rather than
			// the previous page.
			addCoupons = new ArrayList<CouponVO>();
			if (firstLoad) {
				setListAdapter(lvCategories, adapter);
				firstLoad = false;
			}
			// Set on the UI thread and cleared in onPostExecute. Until then, scroll events
			// start no new task.
			loadingMore = true;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				loadList();
			} catch (Exception e) {
				Log.e(TAG, "ListTask", e);
				// Set on the background thread, then read in onPostExecute and by the scroll
				// listener, which starts no further page until a scroll-state change clears it.
				loadFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// A failure shows the no-connection footer. A non-empty page is appended, and one
			// shorter than SIZE_LIST ends paging. An empty page ends paging with "no more results"
			// if coupons are already shown, else "no results".
			if (loadFailed) {
				showFooterNoConnection();
			} else if ((addCoupons != null) && (addCoupons.size() > 0)) {
				for (CouponVO vo : addCoupons) {
					coupons.add(vo);
				}
				adapter.notifyDataSetChanged();
				if (addCoupons.size() < Constants.SIZE_LIST) {
					changeFooterText(getString(R.string.no_more_results));
					mFinishLoading = true;
				}
			} else if (coupons.size() > 0) {
				changeFooterText(getString(R.string.no_more_results));
				mFinishLoading = true;
			} else {
				changeFooterText(getString(R.string.no_results));
				mFinishLoading = true;
			}
			// Cleared in every branch so the next scroll to the end can start a page.
			loadingMore = false;
		}

	}

}
