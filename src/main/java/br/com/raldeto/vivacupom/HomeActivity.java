/*
 * Shows the coupon list for the user's city, loaded page by page as the user scrolls to the
 * bottom, and opens a coupon's details on tap. When the launching intent carries a link, onCreate
 * first routes it to a coupon, a store or a city lookup, then sets up the list and may ask the
 * user to rate the app. ListTask fetches each page in the background and appends it to the list
 * the adapter shows. The scroll listener starts the next page only according to loadingMore,
 * loadFailed and mFinishLoading. If the saved city changes, onRestart and onResume relaunch this
 * screen with CLEAR_TOP.
 */
package br.com.raldeto.vivacupom;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.raldeto.vivacupom.adapters.CouponAdapter;
import br.com.raldeto.vivacupom.json.vo.CityVO;
import br.com.raldeto.vivacupom.json.vo.CouponVO;
import br.com.raldeto.vivacupom.service.ServicesViva;
import br.com.raldeto.vivacupom.util.LazyListActivity;
import br.com.raldeto.vivacupom.util.constants.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class HomeActivity extends LazyListActivity {

	static final String TAG = "HomeActivity";
	/**
	 * Shared with the adapter built in initUi. ListTask appends each page here and then notifies
	 * the adapter.
	 */
	private List<CouponVO> coupons = new ArrayList<CouponVO>();
	/**
	 * The last page fetched. It is written in the background and read in onPostExecute.
	 */
	private List<CouponVO> addCoupons;
	private boolean firstLoad = true;
	private boolean loadingMore;
	private boolean loadFailed;
	private CouponAdapter adapter;
	private ListView lvCoupons;
	/**
	 * Drawn once per instance and sent with every page request, so all pages of one list use the
	 * same value. A new instance draws a new value.
	 */
	private String seed = String.valueOf(new Random().nextInt());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(this, R.layout.activity_home);
		if (getIntent().getDataString() != null) {
			String url = getIntent().getDataString();
			// The branches are tested in order, so a URL containing "cupons" never reaches the
			// "lojas" or "home" branch.
			if (url.contains("cupons")){
				// The id is the text after the last '-' of the last path segment, e.g.
				// ".../cupons/oferta-123/?a=b" gives "123". With no '-', the whole segment is taken.
				String coupId = getIntent().getData().getLastPathSegment();
				coupId = coupId.substring(coupId.lastIndexOf("-")+1,coupId.length());
				Intent i = new Intent(this,CouponDetailsActivity.class);
				i.putExtra("coup_id", coupId);
				startActivity(i);
			} else if (url.contains("lojas")){
				// Unlike the coupon branch, this takes the text after the last '-' of the whole
				// URL. For example, ".../lojas/loja-45" gives "45".
				String storId = url.substring(url.lastIndexOf("-")+1,url.length());
				Intent i = new Intent(this,StoreActivity.class);
				i.putExtra("stor_id", storId);
				startActivity(i);
			} else if (url.contains("home")){
				// The city id is the text after the last '/'. For example, ".../home/12" gives
				// "12", which GetCityTask then looks up.
				String cityId = url.substring(url.lastIndexOf("/")+1,url.length());
				new GetCityTask(cityId).execute();				
			}
		}
		// Runs after a link has opened another screen as well, so this list stays beneath that
		// screen.
		initUi();
		initListeners();
		initCityBehavior();
		rateApp();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// If the city was changed elsewhere, this screen restarts with CLEAR_TOP so the list
		// reloads for the new city, without the link it was opened with. Needs getMyCity() to be
		// non-null.
		if (mMyCity != null && !mMyCity.getName().equals(mSessionManager.getMyCity().getName())) {
			Intent i = new Intent(mContext, HomeActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			// onResume, which follows, then finds the same city and starts no second screen.
			mMyCity = mSessionManager.getMyCity();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMyCity != null && !mMyCity.getName().equals(mSessionManager.getMyCity().getName())) {
			Intent i = new Intent(mContext, HomeActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the adapter's cache when the screen goes away. A failure there is only logged.
		clearCache();
	}

	private void initUi() {
		lvCoupons = (ListView) findViewById(R.id.lvCoupons);
		lvCoupons.setFocusableInTouchMode(true);
		lvCoupons.setFastScrollEnabled(true);
		// Created here but attached only by the first ListTask, in onPreExecute.
		adapter = new CouponAdapter(mContext, coupons);
	}

	public void initListeners() {

		lvCoupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

				CouponVO coup = adapter.getItem(pos);

				Intent i = new Intent(mContext, CouponDetailsActivity.class);
				// The whole coupon object goes to the details screen, while a coupon link passes
				// only coup_id.
				i.putExtra("coupVO", coup);
				startActivity(i);
			}

		});

		lvCoupons.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the user's scrolling reports a state, so a page that failed is asked again
				// then, not on every layout.
				loadFailed = false;
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The last row is visible when first + visible == total. Before the adapter is
				// attached, 0 + 0 == 0 also matches, which starts the first page. loadingMore
				// stops a second request while one is running, loadFailed one after a failure.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if ((lastInScreen == totalItemCount) && !loadingMore && !loadFailed) {
					if (isConnected() && !mFinishLoading) {
						new ListTask().execute();
					} else {
						showFooterNoConnection();
					}
				}
			}
		});
	}

	private void rateApp() {

		// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day after the stored time.
		long lastTimeOnApplication = mSessionManager.getLastTimeOnApplication() + (24 * 60 * 60 * 1000);
		long today = System.currentTimeMillis();

		// The prompt shows once a day has passed since the stored time, unless the user has opted
		// out. For example, a time stored at noon lets it open from noon the next day.
		if (today >= lastTimeOnApplication && mSessionManager.getWantRateMe()) {

			AlertDialog.Builder builder = createAlert("Avalie", "Gostaria de avaliar o Viva Cupom?");
			AlertDialog dialog = builder.create();

			DialogInterface.OnClickListener listenerRate = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						showToast(R.string.impossible_launch_market);
					}
					// The opt-out is saved even when no store app could open the link, so the
					// prompt does not return.
					mSessionManager.setWantRateMe(false);
				}
			};

			DialogInterface.OnClickListener listenerNever = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mSessionManager.setWantRateMe(false);
				}
			};

			DialogInterface.OnClickListener listenerLater = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Restarts the one-day wait from now.
					mSessionManager.setLastTimeOnApplication(System.currentTimeMillis());
				}
			};

			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Avaliar", listenerRate);
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Nunca", listenerNever);
			dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Lembre-me mais tarde", listenerLater);
			dialog.show();
		}
	}

	private void clearCache() {
		if (adapter != null) {
			try {
				adapter.clearCache();
			} catch (Exception e) {
				Log.e(TAG, "clearCache()", e);
			}
		}
	}

	@Override
	public void ClickMenuPopulares(View v) {
		Intent i = new Intent(mContext, HomeActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public void ClickMenuProximos(View v) {
		Intent i = new Intent(mContext, ProximosActivity.class);
		startActivity(i);
	}

	@Override
	public void ClickMenuNovos(View v) {
		Intent i = new Intent(mContext, NovosActivity.class);
		startActivity(i);
	}

	@Override
	public void ClickMenuCategorias(View v) {
		Intent i = new Intent(mContext, CategoriesActivity.class);
		startActivity(i);
	}

	@Override
	public void ClickMenuLojas(View v) {
		Intent i = new Intent(mContext, StoresActivity.class);
		startActivity(i);
	}

	@Override
	public void ClickMenuMeusCupons(View v) {
		Intent i = new Intent(mContext, MyCouponsActivity.class);
		startActivity(i);
	}

	@Override
	public void ClickMenuConfig(View v) {
		Intent i = new Intent(mContext, ConfigActivity.class);
		startActivity(i);
	}

	@Override
	public void ClickMenuTutorial(View v) {
		Intent i = new Intent(mContext, TutorialActivity.class);
		startActivity(i);
	}

	/**
	 * Looks up the deep-linked city, keeps the first match in the session and shows it. If there is
	 * no match or an error, nothing changes.
	 */
	private class GetCityTask extends AsyncTask<Void, Void, Void>{
		private String cityId;
		/**
		 * Stays null unless the lookup returns at least one city.
		 */
		CityVO city = null;
		
		public GetCityTask(String cityId) {
			this.cityId = cityId;
		}
		
		private void setCity() {

			try {
				// The first match is used. An exception skips the session write and leaves city
				// null, so onPostExecute changes nothing.
				List<CityVO> cities = ServicesViva.getCity(cityId);
				if (cities != null && cities.size() > 0) {
					city = cities.get(0);
				}
				// Kept in the session before the list task, which runs after this one, reads it.
				mSessionManager.setMyCity(city);
			} catch (Exception e) {
				Log.e(TAG, "setCity()", e);
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			setCity();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(city != null){
				mMyCity = city;
				initCityBehavior(city);				
			}
		}
	}
		
	/**
	 * One instance per page, because an AsyncTask can execute only once.
	 */
	private class ListTask extends AsyncTask<Void, Void, Void> {

		private synchronized void loadList() throws Exception {
			HashMap<String, String> mapParameters = new HashMap<String, String>();
			mapParameters.put("city_id", getMyCityFromPref().getId().toString());
			// The next page starts at the number of rows already loaded. For example, after two
			// full pages, from equals 2 × SIZE_LIST.
			mapParameters.put("from", String.valueOf(adapter.getCount()));
			mapParameters.put("size", Constants.SIZE_LIST.toString());
			mapParameters.put("seed", seed);

			addCoupons = ServicesViva.getCoupons(mapParameters);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The adapter is attached only once, before the first page.
			if (firstLoad) {
				setListAdapter(lvCoupons, adapter);
				firstLoad = false;
			}
			// Set on the UI thread before the next scroll event and cleared in onPostExecute.
			loadingMore = true;
			showFooterLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				loadList();
			} catch (Exception e) {
				Log.e(TAG, "loadList()", e);
				// Stays true until the user scrolls again, and until then onScroll starts no
				// request.
				loadFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (loadFailed) {
				showFooterNoConnection();
			} else if (addCoupons != null && addCoupons.size() > 0) {

				for (CouponVO vo : addCoupons) {
					coupons.add(vo);
				}
				adapter.notifyDataSetChanged();
				// A page shorter than SIZE_LIST is taken as the last one, so no further request
				// starts.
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
			// Cleared on every path, so the next scroll can start another page.
			loadingMore = false;
		}
	}

}
