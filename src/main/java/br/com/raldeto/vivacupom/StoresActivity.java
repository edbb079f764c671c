/*
 * Lists the stores of the user's chosen city in a grid. GridTask fetches them by city id off the
 * UI thread, then sets the adapter and sizes the columns to the grid's width. Tapping a store
 * passes its StoreVO to StoreActivity as the "storeVO" extra, so that screen can skip its own
 * fetch. When the screen comes back and the session's city name has changed, onRestart relaunches
 * it with its own intent.
 */
package br.com.raldeto.vivacupom;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import br.com.raldeto.vivacupom.adapters.StoreAdapter;
import br.com.raldeto.vivacupom.json.vo.StoreVO;
import br.com.raldeto.vivacupom.service.ServicesViva;
import br.com.raldeto.vivacupom.util.BaseActivity;
import br.com.raldeto.vivacupom.util.SessionManager;
import br.com.beldelix.Utils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

public class StoresActivity extends BaseActivity
{
	public static final String TAG = "StoresActivity";
	private List<StoreVO> stores;
	private StoreAdapter storeAdapter;
	private GridView gvStores;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(StoresActivity.this, R.layout.activity_stores);
        initUi();
		initListeners();
		initCityBehavior();
		if(isConnected()) {
			new GridTask().execute();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// mMyCity is compared by name with the city stored in the session; a difference relaunches
		// this screen with its own intent and the clear-top and new-task flags.
		if(mMyCity != null && !mMyCity.getName().equals(SessionManager.newInstance(mContext).getMyCity().getName())) {
			Intent i = getIntent();
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}

	private void initUi() {
		gvStores = (GridView) findViewById(R.id.gvStores);
	}

	private void initListeners() {
        gvStores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		        StoreVO store = storeAdapter.getItem(pos);
				Intent i = new Intent(StoresActivity.this, StoreActivity.class);
				// StoreActivity reads this extra first and fetches the store only when it is
				// absent.
				i.putExtra("storeVO", store);
				startActivity(i);
			}
		});
	}

	private class GridTask extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog progressDialog;
	
		private synchronized void loadGrid() throws Exception {
			HashMap<String, String> mapParameters = new HashMap<String, String>();
			mapParameters.put("city_id", getMyCityFromPref().getId().toString());
			stores = ServicesViva.searchStores(mapParameters);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(StoresActivity.this, null, getString(R.string.loading));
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
	
		@Override
		protected Void doInBackground(Void... params) {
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
			// A null list (fetch failed, threw, or was cancelled back to null) shows a
			// no-connection toast; an empty list just leaves the grid empty.
			if(stores != null && stores.size() > 0) {
				storeAdapter = new StoreAdapter(StoresActivity.this, stores);
				gvStores.setAdapter(storeAdapter);
				storeAdapter.notifyDataSetChanged();
				// Margins of 25dp for both the grid and each item.
				calculateGridView(gvStores, Utils.getDip(mContext, 25), Utils.getDip(mContext, 25));
			} else if (stores == null) {
				showToast(R.string.no_connection);
			}
		}
	}
	
	@SuppressLint("NewApi")
	public void calculateGridView(GridView gv, int marginGrid, int marginItem) {
		int maxSize = getMaxSize();
		gv.scrollTo(0, 0);
		int gridWidth = gv.getWidth() - (marginGrid * 2);
		int iconWidth = gridWidth - marginItem;
		if(iconWidth > maxSize) {
			iconWidth = maxSize;
		}
		// The column count is taken from iconWidth alone, while each column set below also
		// includes marginItem.
		int numColumns = gridWidth / iconWidth;
		gv.setColumnWidth(iconWidth + marginItem);
		if(numColumns < 2) {
			numColumns = 2;
		}
		gv.setNumColumns(numColumns);
	}

	/**
	 * Reads screenLayout through reflection. An xlarge screen gives 190dp, anything else 160dp,
	 * converted to pixels; for example, 160dp at density 1.5 is 240px. If reflection fails, the
	 * result is 250 raw pixels.
	 */
	private int getMaxSize() {
		int maxSize = 250;
		try {
			Field field = this.getResources().getConfiguration().getClass().getDeclaredField("screenLayout");
			int screenLayout = field.getInt(this.getResources().getConfiguration());
			maxSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (
				(screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) ? 190 : 160 , this.getResources().getDisplayMetrics());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return maxSize;
	}
}
