/*
 * Lets the user pick the session city from the full city list, and text typed in the search box
 * filters that list. onCreate starts ListTask when online. Its onPostExecute installs a
 * CityAdapter, and the text watcher and click listener act only through that adapter. A tap stores
 * the city via SessionManager and finishes. It first opens HomeActivity when the intent's "from"
 * extra equals SplashScreenActivity.TAG.
 */
package br.com.raldeto.vivacupom;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;

import br.com.raldeto.vivacupom.adapters.CityAdapter;
import br.com.raldeto.vivacupom.json.vo.CityVO;
import br.com.raldeto.vivacupom.service.ServicesViva;
import br.com.raldeto.vivacupom.util.BaseActivity;
import br.com.raldeto.vivacupom.util.SessionManager;
import br.com.beldelix.StringUtil;

import java.util.List;

public class ChangeCityActivity extends BaseActivity {
	private static final String TAG = "ChangeCityActivity";
	private ListView lvCities;
	private List<CityVO> cities;
	private CityAdapter cityAdapter;
	private EditText etSearchCity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(this, R.layout.activity_change_city);
		if (isConnected()) {
			// Started before initUi, but onPostExecute runs on the UI thread after onCreate
			// returns, so lvCities is set by then.
			new ListTask().execute();
		} else {
			showToast(R.string.no_connection);
		}
		initUi();
		initListeners();
		disableBothFromHeader();
	}

	private void initUi() {
		lvCities = (ListView) findViewById(R.id.lvCities);
		lvCities.setFastScrollEnabled(true);
		lvCities.setDivider(null);
		etSearchCity = (EditText) findViewById(R.id.etSearchCity);
	}

	public void initListeners() {
		etSearchCity.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Null until the list has loaded, so text typed earlier is not applied.
				if (cityAdapter != null) {
					cityAdapter.getFilter().filter(s);
				}
			}
		});

		lvCities.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				CityVO city = cityAdapter.getItem(pos);
				SessionManager.newInstance(ChangeCityActivity.this).setMyCity(
						city);
				// Splash asked me
				if (!StringUtil.isNull(getIntent().getStringExtra("from"))) {
					if (getIntent().getStringExtra("from").equals(SplashScreenActivity.TAG)) {
						startActivity(new Intent(ChangeCityActivity.this,
								HomeActivity.class));
					}
				}
				// Finishes on every tap, so when not opened from the splash screen the user
				// returns to the previous screen.
				finish();
			}
		});
	}

	private class ListTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;

		private synchronized void loadList() throws Exception {
			// Written on the background thread; a thrown exception leaves cities as it was, null
			// on the first run.
			cities = ServicesViva.getCities();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(ChangeCityActivity.this, null,
					getString(R.string.loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			OnCancelListener cancelListener = new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			};
			progressDialog.setOnCancelListener(cancelListener);
		}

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
			// A null list shows the no-connection toast. An empty list shows nothing and no toast.
			if ((cities != null) && (cities.size() > 0)) {
				cityAdapter = new CityAdapter(mContext, cities);
				lvCities.setAdapter(cityAdapter);
			} else if (cities == null) {
				showToast(R.string.no_connection);
			}
		}

	}
}
