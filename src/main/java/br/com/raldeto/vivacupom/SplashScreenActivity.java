/*
 * Splash screen that finds the user's city before opening HomeActivity, showing one of four random
 * backgrounds and starting the NotificationsViva service. When offline, it goes straight to a
 * dialog offering a fixed fallback city or ChangeCityActivity. Otherwise init runs on a new
 * thread: a city already held by MyApp skips ahead, and if not, a LocationClient connects. Both
 * connection callbacks record a location and run SplashTask, which reverse-geocodes it to a region
 * name, strips accents and looks the name up through ServicesViva. The first match is saved to
 * MyApp and SessionManager; no match leads to the same dialog.
 */
package br.com.raldeto.vivacupom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.raldeto.vivacupom.json.vo.CityVO;
import br.com.raldeto.vivacupom.service.MyApp;
import br.com.raldeto.vivacupom.service.NotificationsViva;
import br.com.raldeto.vivacupom.service.ServicesViva;
import br.com.raldeto.vivacupom.util.SessionManager;
import br.com.raldeto.vivacupom.util.constants.Constants;
import br.com.beldelix.StringUtil;
import br.com.beldelix.Utils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

import java.util.List;
import java.util.Locale;
import java.util.Random;

@SuppressLint("NewApi")
public class SplashScreenActivity extends Activity implements LocationListener,
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	public static String TAG = "SplashScreenActivity";

	private Location myLastLocation;
	private LocationClient locationClient;

	private ProgressBar pbSplash;

	private SessionManager sessionManager;
	private MyApp myApp;

	/**
	 * nextInt(4) yields 0 to 3, which Constants.getSplashScreens maps to a background resource.
	 */
	private int random = new Random().nextInt(4);

	private LinearLayout llSplashScreen;

	private boolean messageShowed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		myApp = (MyApp) getApplicationContext();

		sessionManager = SessionManager.newInstance(this);

		startService(new Intent(this, NotificationsViva.class));

		pbSplash = (ProgressBar) findViewById(R.id.pbSplash);
		llSplashScreen = (LinearLayout) findViewById(R.id.llSplashScreen);
		llSplashScreen.setBackgroundResource(Constants.getSplashScreens(random));

		if (!isConnected()) {
			Toast.makeText(this, getString(R.string.no_connection),
					Toast.LENGTH_SHORT).show();
			noCityFound();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					init();
				}
			}).start();
		}
	}

	private void startNextActivity() {
		Intent i = new Intent(this, HomeActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * The activity itself serves as both connection and failure listener, so control continues in
	 * onConnected or onConnectionFailed after connect().
	 */
	private synchronized void init() {
		if (myApp.getMyCity() != null
				&& !StringUtil.isNull(myApp.getMyCity().getName())) {

			startNextActivity();

		} else {

			locationClient = new LocationClient(this, this, this);
			locationClient.connect();

		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (myLastLocation == null) {
			myLastLocation = getLastKnownLocation();
		}

		myApp.setMyLocation(myLastLocation);

		new SplashTask().execute();
	}

	@Override
	public void onConnected(Bundle connectionHint) {

		myLastLocation = locationClient.getLastLocation();
		// Only one reading is needed, so the client is disconnected right after taking the last
		// location.
		locationClient.disconnect();
		myApp.setMyLocation(myLastLocation);
		new SplashTask().execute();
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

	/**
	 * Returns the admin area of the first geocoder match, or "" on any exception, including a null
	 * myLastLocation, whose getLatitude call throws and is caught here.
	 */
	public String getMyCity() {
		String cidade = "";
		try {
			Geocoder gc = new Geocoder(this, Locale.getDefault());
			List<Address> address = gc.getFromLocation(
					myLastLocation.getLatitude(),
					myLastLocation.getLongitude(), 1);

			if ((address != null) & (address.size() > 0)) {
				cidade = address.get(0).getAdminArea();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cidade;
	}

	public Location getLastKnownLocation() {
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// Empty Criteria with enabledOnly false returns a provider even if it is currently
		// disabled, and its last fix may be null.
		String bestProvider = lm.getBestProvider(criteria, false);
		Log.v(TAG, "bestProvider: " + bestProvider);
		Location location = lm.getLastKnownLocation(bestProvider);
		if (location != null) {
			myApp.setMyLocation(location);
		}
		return location;
	}

	private class SplashTask extends AsyncTask<Void, Void, Void> {

		CityVO city = null;

		private void setCity() {
			try {
				String cidade = getMyCity();

				List<CityVO> cities = ServicesViva
						.getCityFromName(StringUtil.removeAccents(cidade));

				if (cities != null && cities.size() > 0) {
					city = cities.get(0);
				}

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

			// Because && binds tighter than ||, this reads as "city is null, or its name is null
			// or empty", which triggers the fallback dialog.
			if (city != null && StringUtil.isNull(city.getName())
					|| city == null) {

				noCityFound();

			} else {

				myApp.setMyCity(city);
				sessionManager.setMyCity(city);

				startNextActivity();
			}
		}
	}

	private void noCityFound() {

		messageShowed = true;

		// Declared final so the OK handler can fill and store it; the cancel handler builds its
		// own identical fallback city.
		final CityVO city = new CityVO();

		pbSplash.setVisibility(View.GONE);

		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage("Não foi possível obter sua localização atual.")
				.setTitle("Ops")
				.setIcon(android.R.drawable.ic_dialog_alert).create();

		// OK and cancelling the dialog lead to the same result: the fixed São Paulo city is stored
		// in both MyApp and SessionManager, then Home opens.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						city.setId(1);
						city.setName("São Paulo");
						city.setUf("SP");
						city.setNiceUrl("sao-paulo");
						city.setCityIsGroup(false);
						city.setSeciPriority(0);
						city.setSeciCount(0);
						city.setSeciCountAll(0);

						myApp.setMyCity(city);
						sessionManager.setMyCity(city);

						startNextActivity();
					}
				});

		// Sends the user to ChangeCityActivity, tagged with this class's TAG as the "from" extra,
		// and finishes the splash screen.
		dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Mudar Cidade",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(SplashScreenActivity.this,
								ChangeCityActivity.class);
						i.putExtra("from", SplashScreenActivity.TAG);
						startActivity(i);
						finish();
					}
				});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				CityVO city = new CityVO();
				city.setId(1);
				city.setName("São Paulo");
				city.setUf("SP");
				city.setNiceUrl("sao-paulo");
				city.setCityIsGroup(false);
				city.setSeciPriority(0);
				city.setSeciCount(0);
				city.setSeciCountAll(0);

				myApp.setMyCity(city);
				sessionManager.setMyCity(city);

				startNextActivity();
			}
		});

		// A failure to show the dialog is only logged, leaving the splash screen without any of
		// the three choices.
		try {
			dialog.show();
		} catch (Exception e) {
			Log.e(TAG, "dialog.show()", e);
		}
	}

	protected boolean isConnected() {
		return Utils.checkInternet(this);
	}
}
