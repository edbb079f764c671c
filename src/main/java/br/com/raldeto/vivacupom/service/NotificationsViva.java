/*
 * A Service that follows the device location through a Play services LocationClient and, on
 * location updates, may fetch nearby coupons and post notifications. onCreate builds the client
 * and a balanced-power request, then connects. onConnected starts updates and seeds myLocation
 * with the last known fix. Each onLocationChanged stores the fix and calls callNotification, which
 * checks for a fix, the user's preference and the next allowed time kept in SessionManager. It
 * then runs NotificationTask, which queries ServicesViva off the main thread and, back on it,
 * notifies for each coupon not yet opened three times.
 */
package br.com.raldeto.vivacupom.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import br.com.raldeto.vivacupom.CouponDetailsActivity;
import br.com.raldeto.vivacupom.R;
import br.com.raldeto.vivacupom.json.vo.CouponVO;
import br.com.raldeto.vivacupom.util.SessionManager;
import br.com.raldeto.vivacupom.util.constants.Constants;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class NotificationsViva extends Service implements LocationListener, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {
	
	private static final String TAG = "NotificationsViva";

	/**
	 * Used as both the notification id and the PendingIntent request code, and it restarts at 0
	 * whenever the service is recreated.
	 */
	private int notificationId = 0;

	private SessionManager sessionManager;
	
	/**
	 * Volatile because it is written by callbacks on the main thread and read by NotificationTask
	 * on its background thread.
	 */
	private volatile Location myLocation;
	
	/**
	 * Client to handle the location connection
	 */
	private LocationClient locationClient;
	/**
	 * Request to get user position.
	 */
	private LocationRequest locationRequest;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to this service.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sessionManager = SessionManager.newInstance(getApplicationContext());
		
		//Creates a new location client.
		locationClient = new LocationClient(this, this, this);
		// Create the LocationRequest object
		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		// Connecting is asynchronous, and location updates are only requested once onConnected
		// fires.
		locationClient.connect();
	}
	
	@Override
	public void onDestroy() {
		// Removing updates needs a live connection, so it is skipped when not connected, while
		// disconnect runs either way.
		if(locationClient.isConnected())
			locationClient.removeLocationUpdates(this);
		locationClient.disconnect();
		super.onDestroy();
	}
	
	private void callNotification(){
		// After a notification at time t, getNextNotification returns t + 86,400,000, so this
		// check fails on every update until a day has passed.
		if(myLocation != null && sessionManager.wantNotification() && System.currentTimeMillis()>=sessionManager.getNextNotification()){
			// A new task is made each time because an AsyncTask instance can execute only once.
			new NotificationTask().execute();
		}
	}
	
	/**
	 * Shows a notification for the given coupon and postpones the next one by a day.
	 * @param coup
	 */
	private void showNotification(CouponVO coup){
		NotificationManager nmgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		Notification notification = new Notification(R.drawable.ico_app, "Cupom de Desconto! Você está próximo da "+coup.getStorName(), System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_ALL;
		
		Intent intent = new Intent(this, CouponDetailsActivity.class);
		// For putExtra to accept the coupon, CouponVO must be Serializable or Parcelable.
		intent.putExtra("coupVO", coup);
		intent.putExtra("from", Constants.INTENT_NOTIFICATION);
    	// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// Each notification has its own id and request code, so a tap opens its own coupon.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(this, "Desconto perto de você", "Confira no Viva Cupom", pendingIntent);
		// Post-increment means the first notification uses id 0 and the next one uses id 1.
		nmgr.notify(notificationId++, notification);
		
		// 24*60*60*1000 = 86,400,000 ms, one day, which fits in an int. Within one onPostExecute
		// loop each coupon still notifies, because this only gates the next callNotification.
		sessionManager.setNextNotification(System.currentTimeMillis()+24*60*60*1000);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {}

	@Override
	public void onConnected(Bundle connectionHint) {
    	locationClient.requestLocationUpdates(locationRequest, this);
    	// getLastLocation can return null when no fix is known, and callNotification then waits
    	// for onLocationChanged.
    	myLocation = locationClient.getLastLocation();
	}

	@Override
	public void onDisconnected() {}

	@Override
	public void onLocationChanged(Location location) {
		myLocation = location;
		callNotification();
	}
	
	private class NotificationTask extends AsyncTask<Void, Void, Void>{
		
		/**
		 * Written in doInBackground and read in onPostExecute, and AsyncTask makes the write
		 * visible there.
		 */
		List<CouponVO> coupons;

		/**
		 * Runs on the background thread and reads the service's current myLocation once, so
		 * latitude and longitude come from the same fix.
		 */
		private synchronized void loadNearbyCoupons() throws Exception {
			Location location = myLocation;
			HashMap<String, String> mapNotification = new HashMap<String, String>();
			mapNotification.put("lat", String.valueOf(location.getLatitude()));
			mapNotification.put("lon", String.valueOf(location.getLongitude()));
			// na primeira vez não há categorias salvas em preferencias,
			// então a busca é feita sem filtro de categorias
			if (!sessionManager.isFirstTimeOnNotification()) {
				// Joins the saved category ids with commas and then drops the trailing comma, so
				// ["3","7"] gives "3,7," and then "3,7".
				ArrayList<String> list = sessionManager.getStringArrayPref(SessionManager.KEY_LIST_NOTIFICATION_CATEGS);
				String catsParameter = "";
				for (String cat : list) {
					catsParameter += cat + ",";
				}
				catsParameter = catsParameter.substring(0, catsParameter.length() - 1);
				mapNotification.put("cate_ids", catsParameter);
			}
			coupons = ServicesViva.getNearbyCoupons(mapNotification);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Any failure is logged and leaves coupons null, so onPostExecute shows nothing.
				loadNearbyCoupons();
			} catch (Exception e) {
				Log.e(TAG, "NotificationTask", e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(coupons != null && coupons.size()>0){
				for (CouponVO coup : coupons) {
					// The three-opens check is keyed by the coupon id as a String.
					if(!sessionManager.isNotificationOpened3Times(String.valueOf(coup.getCoupId()))){
						showNotification(coup);
					}
				}
			}
		}
	}
}
