/*
 * Shows one store in three tabs (description, coupons, and addresses with a map), each filled by
 * its own loader when its tab is opened, with the description loaded at start. The store comes
 * from a "storeVO" extra, or else StoreTask fetches it by id, and the description flag gates the
 * coupon and address loads because both send the store's id. Each AsyncTask shows a cancellable
 * progress dialog, fetches through ServicesViva off the UI thread into an activity field, then
 * fills its view and sets its loaded flag only when data came back. A failed or empty load is
 * therefore tried again on the next click of that tab. The address pager and the map markers read
 * the same addresses list, so their order must match.
 */
package br.com.raldeto.vivacupom;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.raldeto.vivacupom.adapters.AddressFragmentAdapter;
import br.com.raldeto.vivacupom.adapters.CouponAdapter;
import br.com.raldeto.vivacupom.clicks.ClicksStore;
import br.com.raldeto.vivacupom.fragments.NiceSupportMapFragment;
import br.com.raldeto.vivacupom.json.vo.AddressVO;
import br.com.raldeto.vivacupom.json.vo.CouponVO;
import br.com.raldeto.vivacupom.json.vo.StoreVO;
import br.com.raldeto.vivacupom.service.ServicesViva;
import br.com.raldeto.vivacupom.util.BaseActivity;
import br.com.raldeto.vivacupom.util.ShareHelper;
import br.com.raldeto.vivacupom.util.constants.Constants;
import br.com.beldelix.StringUtil;
import br.com.beldelix.Utils;
import br.com.beldelix.image.ImageLoader;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class StoreActivity extends BaseActivity implements ClicksStore {
	private static final String TAG = "StoreActivity";

	private ViewPager.OnPageChangeListener pageListener;
	private ImageView ivStore, ivStoreDesc, ivStoreEmail, ivStoreCoupons, ivStoreAddress;
	private LinearLayout llCoupons, llStore, llHeaderMenu;
	private ListView lvCoupons;
	private TextView tvStoreDesc, tvStoreName;
	private List<CouponVO> coupons;
	private ImageLoader imgLoader;
	private CouponAdapter coupAdapter;
	private StoreVO storeVO;
	private String storId;
	/**
	 * Each flag turns true once its tab's data is on screen, and the loaders check it so repeated
	 * tab clicks do not fetch again; the coupon and address loaders also require
	 * isStoreDescLoaded.
	 */
	private boolean isStoreDescLoaded, isStoreCouponsLoaded, isStoreAddressesLoaded;
	private View vAddress;
	private List<AddressVO> addresses;
	private GoogleMap googleMap;
	private AddressFragmentAdapter addressAdapter;
	private ViewPager viewPager;
	private CirclePageIndicator vpIndicator;
	private RelativeLayout rlPager;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(StoreActivity.this, R.layout.activity_store);
		imgLoader = new ImageLoader(this, R.drawable.image_default, Constants.DIR_IMAGE_CACHE, Utils.getDip(this, 100));
		// The store id is the last path segment of the data URI. For example, ".../loja/123/?a=b"
		// gives "123". Without a URI, the "stor_id" extra is used.
		if(getIntent().getDataString() != null) {
			storId = getIntent().getData().getLastPathSegment();
		} else if(getIntent().getStringExtra("stor_id") != null) {
			storId = getIntent().getStringExtra("stor_id");
		}
		// initUi must come first because initListeners attaches to lvCoupons and loadStoreDesc
		// writes into the views it looks up.
		initUi();
		initListeners();
		enableShareFromHeader();
		loadStoreDesc();
	}
	
	private void initUi() {
		llCoupons			=	(LinearLayout) findViewById(R.id.llCoupons);
		ivStore				= (ImageView) findViewById(R.id.ivStore);
		tvStoreName			= (TextView) findViewById(R.id.tvStoreName);
		tvStoreDesc			= (TextView) findViewById(R.id.tvStoreDesc);
		llStore				= (LinearLayout) findViewById(R.id.llStore);
		lvCoupons			= (ListView) findViewById(R.id.lvCoupons);
		vAddress			= findViewById(R.id.llAddress);
		ivStoreEmail		= (ImageView) findViewById(R.id.ivStoreEmail);
		// Stays disabled unless the store shown has a non-empty email, which loadStoreDesc checks.
		ivStoreEmail.setEnabled(false);
		llHeaderMenu		= (LinearLayout) findViewById(R.id.llHeaderMenu);
		ivStoreDesc			= (ImageView) findViewById(R.id.ivStoreDesc);
		ivStoreCoupons		= (ImageView) findViewById(R.id.ivStoreCoupons);
		ivStoreAddress		= (ImageView) findViewById(R.id.ivStoreAddress);
		viewPager			= (ViewPager) findViewById(R.id.pager);
		vpIndicator			= (CirclePageIndicator) findViewById(R.id.indicator);
		rlPager				= (RelativeLayout) findViewById(R.id.rlPager);
		setTypefaces(Arrays.asList(tvStoreDesc, tvStoreName));
	}
	
	public void initListeners() {
		lvCoupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// coupAdapter is set only when CouponsTask gets a non-empty list, and the list has
				// no adapter before that, so clicks reach here only after that.
				CouponVO coup = coupAdapter.getItem(pos);
				Intent i = new Intent(StoreActivity.this, CouponDetailsActivity.class);
				i.putExtra("coupVO", coup);
				i.putExtra("from", "StoreActivity");
				startActivity(i);
			}
		});
		
		// Built here but attached only by AddressesTask, and only when the store has more than one
		// address.
		pageListener = new ViewPager.OnPageChangeListener() {
			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageSelected(int pos) {
				// The page position indexes the same list given to the pager adapter, so both must
				// stay in the same order. The camera recentres at zoom 14 on the selected address
				// when there is a map.
				if(googleMap != null) googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(addresses.get(pos).getStadLat(), addresses.get(pos).getStadLon()), 14));
			}
		};
	}

	private class StoreTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;

		/**
		 * Only the first store in the result is used; a null or empty result leaves storeVO null,
		 * which onPostExecute reads as failure.
		 */
		private synchronized void setStore() throws Exception {
			HashMap<String, String> mapStore = new HashMap<String, String>();
			mapStore.put("stor_id", storId);
			List<StoreVO> list = ServicesViva.getStore(mapStore);
			if(list != null && list.size() > 0) {
				storeVO = list.get(0);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(StoreActivity.this, null, "Carregando Loja...");
			progressDialog.setCanceledOnTouchOutside(false);
			// Back cancels the task; a cancelled AsyncTask skips onPostExecute, so storeVO stays
			// unset and the description flag stays false.
			progressDialog.setCancelable(true);
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					StoreTask.this.cancel(true);
				}
			};
			progressDialog.setOnCancelListener(cancelListener);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Errors are logged and swallowed here; the only failure signal onPostExecute gets
				// is storeVO still being null.
				setStore();
			} catch (Exception e) {
				Log.e(TAG, "StoreTask", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// On failure nothing is shown and the flag stays false, so the next description-tab
			// click runs loadStoreDesc and starts a new task if connected.
			if(storeVO != null) {
				isStoreDescLoaded = true;
				loadStoreDesc();
			}
		}
	}
	
	private void loadStoreDesc() {
		// Full-screen touch mode is restored whenever the description or coupons tab runs. Only the
		// address task sets margin mode, and only when there is more than one address.
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// Three cases: flag false with a "storeVO" extra sets the flag and recurses to fill the
		// views; flag false without one starts StoreTask when connected; flag true binds the
		// views.
		if(!isStoreDescLoaded) {
			if(storeVO == null) {
				storeVO = (StoreVO) getIntent().getSerializableExtra("storeVO");
			}
			if(storeVO != null) {
				isStoreDescLoaded = true;
				// Recursion goes one level only, since the flag is set first and the second call
				// takes the else branch.
				loadStoreDesc();
			} else {
				if(isConnected()) {
					new StoreTask().execute();						
				}
			}
		} else {
			imgLoader.displayImage(storeVO.getStorPicture(), ivStore);
			tvStoreName.setText(storeVO.getStorName());
			tvStoreDesc.setText(storeVO.getStorDesc());
			if(!StringUtil.isNull(storeVO.getStorEmail())) ivStoreEmail.setEnabled(true);
			// The address tab icon is made visible only here, and only for a store reporting at
			// least one address.
			if(storeVO.getAddressCount() > 0) ivStoreAddress.setVisibility(View.VISIBLE);
		}
	}

	private void loadStoreCoupons() {
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// Coupons are fetched with storeVO's id, so nothing runs until the description is loaded;
		// offline or before that, the tab just stays empty.
		if(!isStoreCouponsLoaded && isStoreDescLoaded && isConnected()) {
			new CouponsTask().execute();
		}
	}

	private class CouponsTask extends AsyncTask<Void, Void, Void>
	{

		ProgressDialog progressDialog;

		private synchronized void loadList() throws Exception {
			HashMap<String, String> mapStore = new HashMap<String, String>();
			// storeVO is non-null here because loadStoreCoupons checked isStoreDescLoaded, which
			// is set only after storeVO is assigned.
			mapStore.put("stor_id", storeVO.getStorId().toString());
			coupons = ServicesViva.getCouponsStore(mapStore);
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = ProgressDialog.show(StoreActivity.this, null, "Carregando Cupons...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					CouponsTask.this.cancel(true);
				}
			};
			progressDialog.setOnCancelListener(cancelListener);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				loadList();
			}
			catch (Exception e)
			{
				Log.e(TAG, "CouponsTask", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			progressDialog.dismiss();
			// A null or empty result leaves isStoreCouponsLoaded false, so the next coupons-tab
			// click fetches again.
			if(coupons != null && coupons.size() > 0) {
				coupAdapter = new CouponAdapter(StoreActivity.this, coupons);
				lvCoupons.setAdapter(coupAdapter);
				coupAdapter.notifyDataSetChanged();
				isStoreCouponsLoaded = true;
			}
		}
	}
	
	private void loadStoreAddresses() {
		if(!isStoreAddressesLoaded && isStoreDescLoaded) {
			// The map setup below repeats on every address-tab click until the addresses have
			// loaded.
			NiceSupportMapFragment mapFragment = (NiceSupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			googleMap = mapFragment.getMap();		
			// With no map, markers and camera moves are skipped (setUpMarkers and onPageSelected
			// check googleMap), but the address pages still load.
			if(googleMap != null){
				googleMap.setMyLocationEnabled(true);		
				DisplayMetrics displayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);		
				// On screens narrower than 480 pixels, the pager area gets layout weight 1.0 so it
				// fills the space left beside the map.
				if(displayMetrics.widthPixels < 480) {
					rlPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
				}
			}
			if(isConnected()) {
				new AddressesTask().execute();	
			}
		}
	}

	private class AddressesTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;

		/**
		 * An address whose latitude and longitude are both 0 is geocoded from its full text, using
		 * the first match. The coordinates are written back into the AddressVO, so the markers and
		 * later page changes use them. If geocoding fails or finds nothing, the exception is logged
		 * and the address stays at 0,0.
		 */
		private synchronized void loadList() throws Exception {
			HashMap<String, String> mapStore = new HashMap<String, String>();
			mapStore.put("stor_id", storeVO.getStorId().toString());
			// A null result throws on the loop below; doInBackground logs it and onPostExecute
			// finds addresses null and shows nothing.
			addresses = ServicesViva.getAddresses(mapStore);
			for (AddressVO address : addresses) {
				// Only exact 0,0 counts as missing; an address with just one coordinate at zero is
				// kept as is.
				if(address.getStadLat() == 0 && address.getStadLon() == 0) {
					try {
						// Geocoding runs on the background thread, one blocking lookup per address
						// without coordinates, asking for at most one result.
						List<Address> foundGeocode = new Geocoder(StoreActivity.this).getFromLocationName(
								address.getFullNameAddress(), 1);
						address.setStadLat(foundGeocode.get(0).getLatitude());
						address.setStadLon(foundGeocode.get(0).getLongitude());
					} catch (Exception e) {
						Log.e(TAG, "Geocoder address", e);
					}
				}
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(StoreActivity.this, null, "Carregando Endereço(s)...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					AddressesTask.this.cancel(true);
				}
			};
			progressDialog.setOnCancelListener(cancelListener);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				loadList();
			} catch (Exception e) {
				Log.e(TAG, "AddressesTask", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if(addresses != null && addresses.size() > 0) {
				addressAdapter = new AddressFragmentAdapter(getSupportFragmentManager(), addresses);
				// Markers go in before the adapter is set, so both read the list after geocoding
				// has filled in coordinates.
				setUpMarkers(addresses);
				viewPager.setAdapter(addressAdapter);
				isStoreAddressesLoaded = true;
				// With a single address there is no indicator or page listener, and the map stays
				// on the address setUpMarkers centred it on.
				if(addresses.size() > 1) {
					// In margin mode the sliding menu opens only from an edge drag, leaving
					// horizontal swipes to the address pager.
					mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					// The page listener is given to the indicator rather than to the pager; the
					// indicator forwards the pager's page changes to it.
					vpIndicator.setViewPager(viewPager);
					vpIndicator.setOnPageChangeListener(pageListener);
				}
			}
		}
	}
	
	/**
	 * One marker per address, at the coordinates AddressesTask has filled in.
	 */
	private void setUpMarkers(List<AddressVO> addresses) {
		if(addresses != null && addresses.size() > 0 && googleMap != null) {
			for (AddressVO address : addresses) {
				// Every marker carries the store name as title and the street address as snippet.
				MarkerOptions mOp = new MarkerOptions().position(new LatLng(address.getStadLat(), address.getStadLon())).title(storeVO.getStorName()).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_viva)).snippet(address.getStadAddress());
				googleMap.addMarker(mOp);
			}
			// The camera starts on the first address at zoom 14, matching page 0 of the pager.
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(addresses.get(0).getStadLat(), addresses.get(0).getStadLon()), 14));
		} else return;
	}

	/**
	 * Each tab handler shows its own panel, hides the other two, sets the header background and
	 * tab icons, then runs its loader, which does nothing once that tab's data has loaded.
	 */
	@Override
	public void ClickStoreDesc(View v) {
		llStore.setVisibility(View.VISIBLE);
		llCoupons.setVisibility(View.GONE);
		vAddress.setVisibility(View.GONE);
		llHeaderMenu.setBackgroundResource(R.drawable.header_menu_3_1);
		ivStoreDesc.setImageResource(R.drawable.ico_loja);
		ivStoreCoupons.setImageResource(R.drawable.click_tab_cupom);
		ivStoreAddress.setImageResource(R.drawable.click_tab_endereco);
		loadStoreDesc();
	}

	@Override
	public void ClickStoreCoupons(View v) {
		llStore.setVisibility(View.GONE);
		llCoupons.setVisibility(View.VISIBLE);
		vAddress.setVisibility(View.GONE);
		llHeaderMenu.setBackgroundResource(R.drawable.header_menu_3_2);
		ivStoreDesc.setImageResource(R.drawable.click_tab_loja);
		ivStoreCoupons.setImageResource(R.drawable.ico_cupom);
		ivStoreAddress.setImageResource(R.drawable.click_tab_endereco);
		loadStoreCoupons();
	}

	@Override
	public void ClickStoreAddress(View v) {
		llStore.setVisibility(View.GONE);
		llCoupons.setVisibility(View.GONE);
		vAddress.setVisibility(View.VISIBLE);
		llHeaderMenu.setBackgroundResource(R.drawable.header_menu_3_3);
		ivStoreDesc.setImageResource(R.drawable.click_tab_loja);
		ivStoreCoupons.setImageResource(R.drawable.click_tab_cupom);
		ivStoreAddress.setImageResource(R.drawable.ico_endereco);
		loadStoreAddresses();
	}

	@Override
	public void ClickStoreEmail(View v) {
		if(!isConnected()) {
			showToast("Primeiro voc\u00ea precisa estar conectado a uma rede de dados");
		} else {
			String emailText = getString(R.string.email);
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("message/rfc822");
			// EXTRA_EMAIL takes an array of recipients; here it is the one store address, which is
			// non-empty whenever the icon is enabled.
			intent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { storeVO.getStorEmail() });
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Fale Conosco via Viva Cupom");
			intent.putExtra(android.content.Intent.EXTRA_TEXT,emailText);
			// Without any app for the chooser to offer, startActivity throws
			// ActivityNotFoundException and the user gets a toast.
			try {
				startActivity(Intent.createChooser(intent, "Send mail..."));
			} catch (ActivityNotFoundException ex) {
				showToast("Voc\u00ea nao possui aplicativos de email");
			}
		}
	}

	@Override
	public void ClickShare(View v) {
		// If no store has loaded, the null storeVO throws inside the try and the user sees the
		// error toast.
		try {
			new ShareHelper(mActivity, "Viva Cupom", 
					storeVO.getStorName(), "Veja cupons da loja " + storeVO.getStorName(), 
					storeVO.getStorDesc(), storeVO.getStorName() + " " + storeVO.getStorDesc() + " " + storeVO.getStorUrl(),
					storeVO.getStorUrl(), storeVO.getStorPicture(), storeVO.getStorName() + " " + storeVO.getStorUrl() + "via @vivacupom").share();
		} catch (Exception e) {
			Log.e(TAG, "ClickShare", e);
			showToast("Desculpe! Ocorreu um erro ao tentar compartilhar");
		}
	}
}
