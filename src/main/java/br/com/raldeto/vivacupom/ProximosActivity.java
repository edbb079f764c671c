/*
 * Shows coupons in a paged list whose header is a small map with a pin for each coupon that has
 * coordinates. Tapping the map grows the header to fill the list, and Back shrinks it again. If no
 * location is known at creation, a Play services location client is connected first, and the UI,
 * map and listeners are built from its connected or failed callback. Otherwise they are built at
 * once. Reaching the end of the list starts a ListTask that fetches the next page off the main
 * thread, appends it and adds its markers. The loadingMore, loadFailed and mFinishLoading flags
 * decide whether another page may be asked for.
 */
package br.com.raldeto.vivacupom;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.raldeto.vivacupom.adapters.CouponAdapter;
import br.com.raldeto.vivacupom.fragments.NiceSupportMapFragment;
import br.com.raldeto.vivacupom.json.vo.CouponVO;
import br.com.raldeto.vivacupom.service.ServicesViva;
import br.com.raldeto.vivacupom.util.GeoLocatorUtil;
import br.com.raldeto.vivacupom.util.LazyListActivity;
import br.com.raldeto.vivacupom.util.constants.Constants;
import br.com.beldelix.StringUtil;
import br.com.beldelix.Utils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ProximosActivity extends LazyListActivity implements LocationListener,
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	private static final String TAG = "ProximosActivity";

	private ListView lvCoupons;
	/**
	 * This is the same list instance the adapter is built on, so pages appended here show once
	 * notifyDataSetChanged is called.
	 */
	private List<CouponVO> coupons = new ArrayList<CouponVO>();
	private CouponAdapter adapter;
	private List<CouponVO> addCoupons;

	/**
	 * Maps a map marker id to its coupon, so an info-window tap can open that coupon. Entries are
	 * added per page and never removed here.
	 */
	private HashMap<String, CouponVO> mapMarker = new HashMap<String, CouponVO>();

	/**
	 * This is true while the header is stretched to the list's size. The map click, marker,
	 * info-window and Back handlers all read it.
	 */
	private boolean isMapOpen;

	private GeoLocatorUtil gUtil;

	private View headerView;

	private boolean firstLoad = true;
	private boolean loadingMore;
	private boolean loadFailed;

	/**
	 * Drawn once per activity instance and sent with every page request, so all pages of this
	 * screen carry the same value.
	 */
	private String seed = String.valueOf(new Random().nextInt());

	/******************** MAP ********************/
	private GoogleMap googleMap;
	private NiceSupportMapFragment mapFragment;

	/**
	 * This is created only when no location was known in onCreate, and stays null otherwise, hence
	 * the null check in onDestroy.
	 */
	private LocationClient locationClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(this, R.layout.activity_proximos);

		gUtil = new GeoLocatorUtil(this);

		// teste do play service
		if (mMyLocation == null) {
			// Connecting is asynchronous, so lvCoupons, adapter and the map stay null until
			// onConnected or onConnectionFailed runs.
			locationClient = new LocationClient(this, this, this);
			locationClient.connect();
		} else {
			// old location
			initUi();
			initMap();
			initListeners();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		gUtil.disconnect();
		if (locationClient != null) {
			locationClient.disconnect();
		}
	}

	private void initUi() {
		lvCoupons = (ListView) findViewById(R.id.lvCoupons);
		lvCoupons.setFocusableInTouchMode(true);
		lvCoupons.setFastScrollEnabled(true);

		// The adapter is not attached to the list here; ListTask does that on its first run, after
		// the header was added below.
		adapter = new CouponAdapter(mContext, coupons, true);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.map, null, false);
		// Collapsed state: full width and a 150dp map strip above the coupons.
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.getDip(this, 150)));
		// The header is added before any adapter is set on the list, which older ListView versions
		// require.
		lvCoupons.addHeaderView(headerView);
	}

	private void initMap() {
		if (isConnected()) {
			mapFragment = (NiceSupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

			googleMap = mapFragment.getMap();
			if (googleMap != null) {
				// Gestures start disabled while the map is a collapsed strip; a tap on it expands
				// it first.
				setMapGestures(false);
				googleMap.setMyLocationEnabled(true);
				googleMap.setOnInfoWindowClickListener(balloonOnClickListener);
				googleMap.setOnMarkerClickListener(markerOnClickListener);
				googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
					@Override
					public void onMapClick(LatLng point) {
						if (!isMapOpen) {
							// Scrolling to the top before the resize keeps the enlarged header
							// filling the visible list area.
							lvCoupons.scrollTo(0, 0);
							headerView.setLayoutParams(new AbsListView.LayoutParams(lvCoupons
									.getWidth(), lvCoupons.getHeight()));
							headerView.startAnimation(initAnimDownIn());
							isMapOpen = true;
							setMapGestures(true);
						}
					}
				});

				Location myLocationFromBestProvider = gUtil.getLastKnownLocation(this);
				// Centres on mMyLocation when isBetterLocation prefers it over the provider's last
				// fix, else on the provider fix, at zoom 11.2. If both are null, the camera is
				// left where it is.
				boolean isMyLocationBetter = GeoLocatorUtil.isBetterLocation(mMyLocation,
						myLocationFromBestProvider);
				if (isMyLocationBetter && mMyLocation != null) {
					googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
							mMyLocation.getLatitude(), mMyLocation.getLongitude()), 11.2f));
				} else if (myLocationFromBestProvider != null) {
					googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
							myLocationFromBestProvider.getLatitude(), myLocationFromBestProvider
									.getLongitude()), 11.2f));
				}
			}
		}
	}

	public void initListeners() {

		lvCoupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// List positions count the header, so with one header a tap at position 1 maps to
				// adapter index 0.
				CouponVO coup = adapter.getItem(pos - lvCoupons.getHeaderViewsCount());
				Intent i = new Intent(ProximosActivity.this, CouponDetailsActivity.class);
				i.putExtra("coupVO", coup);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		lvCoupons.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the user's scrolling reports a state, so a page that failed is asked again
				// then, not on every layout.
				loadFailed = false;
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// For example, firstVisibleItem 8 and visibleItemCount 5 with totalItemCount 13
				// gives 13, so the end is reached. Before any coupons exist this condition already
				// holds, which is how the first page is requested.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// onScroll fires on every scroll frame, so loadingMore keeps a new ListTask from
				// starting while one is still running, and loadFailed after a failure.
				if (lastInScreen == totalItemCount && !loadingMore && !loadFailed) {
					if (isConnected() && !mFinishLoading) {
						new ListTask().execute();
					} else {
						showFooterNoConnection();
					}
				}
			}
		});
	}

	private GoogleMap.OnInfoWindowClickListener balloonOnClickListener = new GoogleMap.OnInfoWindowClickListener() {
		@Override
		public void onInfoWindowClick(Marker m) {
			Log.v(TAG, m.toString());
			// While collapsed, the first info-window tap only expands the map. Once open, it opens
			// that marker's coupon.
			if (!isMapOpen) {
				headerView.setLayoutParams(new AbsListView.LayoutParams(lvCoupons.getWidth(),
						lvCoupons.getHeight()));
				headerView.startAnimation(initAnimDownIn());
				isMapOpen = true;
			} else {
				CouponVO coup = mapMarker.get(m.getId());
				Intent i = new Intent(ProximosActivity.this, CouponDetailsActivity.class);
				i.putExtra("coupVO", coup);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		}
	};

	private GoogleMap.OnMarkerClickListener markerOnClickListener = new GoogleMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker m) {
			if (!isMapOpen) {
				headerView.setLayoutParams(new AbsListView.LayoutParams(lvCoupons.getWidth(),
						lvCoupons.getHeight()));
				headerView.startAnimation(initAnimDownIn());
				isMapOpen = true;
				setMapGestures(true);
			}
			// Returning false leaves the map's default marker handling in place, so the info
			// window still appears.
			return false;
		}
	};

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker.
	 * loadingMore spans exactly that interval.
	 */
	private class ListTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This is reset before each load, so no earlier page is left in it.
			addCoupons = new ArrayList<CouponVO>();
			if (firstLoad) {
				// Seta a lista na activity
				setListAdapter(lvCoupons, adapter);
				firstLoad = false;
			}

			loadingMore = true;
			showFooterLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				loadList();
			} catch (Exception e) {
				Log.e(TAG, "ListTask", e);
				// This stays true until the user's next scroll state change clears it, so onScroll
				// does not keep retrying a failing page.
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
				Iterator<CouponVO> iterator = addCoupons.iterator();
				while (iterator.hasNext()) {
					CouponVO vo = iterator.next();
					coupons.add(vo);
				}

				// Setando os Marcadores no mapa
				if (googleMap != null) {
					setUpMarkers(addCoupons);
				}

				adapter.notifyDataSetChanged();

				// A page with fewer items than Constants.SIZE_LIST means the server has no more,
				// so paging stops with the no-more-results footer.
				if (addCoupons.size() < Constants.SIZE_LIST) {
					changeFooterText(getString(R.string.no_more_results));
					mFinishLoading = true;
				}
			} else {
				// An empty page ends paging. The footer says no_more_results if earlier pages
				// arrived, else no_results.
				if (coupons.size() > 0) {
					changeFooterText(getString(R.string.no_more_results));
					mFinishLoading = true;
				} else {
					changeFooterText(getString(R.string.no_results));
					mFinishLoading = true;
				}
			}
			loadingMore = false;
		}

		/**
		 * Builds the page request from the city saved in preferences and an offset equal to the
		 * items already in the adapter. For example, after two full pages it asks from 2 ×
		 * SIZE_LIST. Latitude and longitude are sent only when a location is known.
		 */
		private synchronized void loadList() throws Exception {
			HashMap<String, String> mapCoupons = new HashMap<String, String>();
			mapCoupons.put("city_id", getMyCityFromPref().getId().toString());
			mapCoupons.put("from", String.valueOf(adapter.getCount()));
			mapCoupons.put("size", Constants.SIZE_LIST.toString());
			mapCoupons.put("seed", seed);
			if (mMyLocation != null) {
				mapCoupons.put("lat", String.valueOf(mMyLocation.getLatitude()));
				mapCoupons.put("lon", String.valueOf(mMyLocation.getLongitude()));
			}
			// This replaces the list created in onPreExecute. If the call throws, that empty list
			// remains and loadFailed decides the outcome.
			addCoupons = ServicesViva.getCoupons(mapCoupons);
		}
	}

	/**
	 * Setup dos markers no GoogleMaps
	 * 
	 * @param coupons
	 */
	private void setUpMarkers(List<CouponVO> coupons) {
		// An empty or null page, or a missing map, adds nothing.
		if (coupons == null || coupons.size() <= 0 || googleMap == null) {
			return;
		}

		for (CouponVO coup : coupons) {
			// Coupons without a store latitude get no marker. The title falls back to the full
			// name when the short name is empty.
			if (coup.getStadLat() != null) {
				Integer drawable = getPinCateg(coup.getCateId());
				MarkerOptions mOp = new MarkerOptions()
						.position(new LatLng(coup.getStadLat(), coup.getStadLon()))
						.title(
								!StringUtil.isNull(coup.getCoupShortName()) ? coup.getCoupShortName()
										: coup.getCoupName())
						.icon(BitmapDescriptorFactory.fromResource(drawable))
						.snippet(coup.getStorName());
				Marker marker = googleMap.addMarker(mOp);
				// The key is the id the map assigned, which is what the info-window listener
				// receives back.
				mapMarker.put(marker.getId(), coup);
			}
		}
	}

	/***********************************************************************************************
	 * PLAY SERVICE CALLBACKS
	 **********************************************************************************************/
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// A failed connection still builds the screen, with mMyLocation left null. Requests then
		// omit lat and lon, and the camera uses only the provider fix.
		initUi();
		initMap();
		initListeners();
	}

	@Override
	public void onConnected(Bundle bundle) {
		// getLastLocation may return null, which leads to the same path as a failed connection.
		mMyLocation = locationClient.getLastLocation();
		initUi();
		initMap();
		initListeners();
	}

	@Override
	public void onDisconnected() {

	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
	/***********************************************************************************************
	 * FIM PLAY SERVICE CALLBACKS
	 **********************************************************************************************/

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back while the map is expanded collapses it instead of leaving the screen, and returning
		// true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && isMapOpen) {
			// fazer animacao
			Animation anim = initAnimUpOut();
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The 150dp height is restored only after the animation ends, so the shrinking
					// animation plays over the full-size header.
					headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
							Utils.getDip(ProximosActivity.this, 150)));
				}
			});
			headerView.startAnimation(anim);

			// The state and gestures switch at once, so map taps during the animation already see
			// it as collapsed.
			isMapOpen = false;
			setMapGestures(false);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Does nothing before a map exists. The compass, my-location button and zoom controls are
	 * separate from gestures, so each setting is switched here along with them.
	 */
	private void setMapGestures(boolean value) {
		if (googleMap != null) {
			UiSettings settings = googleMap.getUiSettings();
			settings.setAllGesturesEnabled(value);

			settings.setCompassEnabled(value);
			settings.setMyLocationButtonEnabled(value);
			settings.setRotateGesturesEnabled(value);
			settings.setScrollGesturesEnabled(value);
			settings.setTiltGesturesEnabled(value);
			settings.setZoomControlsEnabled(value);
			settings.setZoomGesturesEnabled(value);
		}
	}

}
