/*
 * Shows one category of the user's coupons as a list, chosen by the intent's "type_id", with the
 * intent's "count" text in the header. onCreate wires the views and the row click, sets the header
 * from typeId, and starts ListTask only when connected. ListTask fetches the coupons for the
 * stored account and typeId off the UI thread into the coupons field, then builds the adapter from
 * them back on the UI thread. Tapping a row opens CouponDetailsActivity with that coupon and this
 * activity's TAG as "from".
 */
package br.com.raldeto.vivacupom;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.raldeto.vivacupom.adapters.CouponAdapter;
import br.com.raldeto.vivacupom.json.vo.CouponVO;
import br.com.raldeto.vivacupom.service.ServicesViva;
import br.com.raldeto.vivacupom.util.BaseActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ListMyCouponsActivity extends BaseActivity {

	private static final String TAG = "ListMyCouponsActivity";

	private ListView lvCoupons;
	private LinearLayout llMyCouponsHeader;
	private TextView tvMyCouponsCountHeader;
	private TextView tvMyCouponsTitleHeader;
	private List<CouponVO> coupons;
	private CouponAdapter adapter;
	private int typeId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(this, R.layout.activity_list_my_coupons);

		initUi();
		initListeners();
		
		// Read before loadUi and the task, since both use typeId; an absent extra gives 0, which
		// loadUi shows as the expired header.
		typeId = getIntent().getIntExtra("type_id", 0);
		loadUi();
		
		disableBothFromHeader();
		
		// When offline no task starts, so the list keeps no adapter and no message appears.
		if (isConnected()) {
			new ListTask().execute();
		}
	}

	private void initUi() {
		lvCoupons = (ListView) findViewById(R.id.lvCoupons);
		lvCoupons.setFocusableInTouchMode(true);
		lvCoupons.setFastScrollEnabled(true);

		llMyCouponsHeader = (LinearLayout) findViewById(R.id.llMyCouponsHeader);
		tvMyCouponsCountHeader = (TextView) findViewById(R.id.tvMyCouponsCountHeader);
		tvMyCouponsTitleHeader = (TextView) findViewById(R.id.tvMyCouponsTitleHeader);

		setTypefaces(Arrays.asList(tvMyCouponsCountHeader,
								  tvMyCouponsTitleHeader));
	}

	private void initListeners() {
		lvCoupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				// Rows appear only after onPostExecute has set adapter, so adapter is non-null
				// whenever a row can be clicked.
				CouponVO coup = adapter.getItem(pos);

				Intent i = new Intent(ListMyCouponsActivity.this,
						CouponDetailsActivity.class);
				i.putExtra("coupVO", coup);
				i.putExtra("from", TAG);
				// CLEAR_TOP closes any activities above an existing CouponDetailsActivity in the
				// task instead of stacking another one.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}

		});
	}

	private void loadUi() {
		// 1 picks the available header and 2 the used one; every other value, including the
		// default 0, picks the expired one.
		if (typeId == 1) {
			llMyCouponsHeader.setBackgroundResource(R.drawable.tarja_disponiveis);
			tvMyCouponsTitleHeader.setText("DISPONIVEIS");
		} else if (typeId == 2) {
			llMyCouponsHeader.setBackgroundResource(R.drawable.tarja_utilizados);
			tvMyCouponsTitleHeader.setText("UTILIZADOS");
		} else {
			llMyCouponsHeader.setBackgroundResource(R.drawable.tarja_expirado);
			tvMyCouponsTitleHeader.setText("EXPIRADOS");
		}
		
		// A missing "count" extra gives null, which the TextView shows as empty text.
		tvMyCouponsCountHeader.setText(getIntent().getStringExtra("count"));
	}

	private class ListTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog progressDialog;

		/**
		 * Replaces coupons with the service result for the stored account id and typeId; if
		 * anything here throws, coupons keeps its earlier value.
		 */
		private synchronized void loadList() throws Exception {
			HashMap<String, String> mapParameters = new HashMap<String, String>();
			mapParameters.put("acco_id", getUserFromPref().getAccoId()
					.toString());
			mapParameters.put("type_id", String.valueOf(typeId));

			coupons = ServicesViva.getMyCoupons(mapParameters);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(ListMyCouponsActivity.this,
					null, getString(R.string.loading));
			progressDialog.setCanceledOnTouchOutside(false);
			// Back cancels the dialog, and the listener then cancels the task, so onPostExecute
			// does not run for it.
			progressDialog.setCancelable(true);
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			};
			progressDialog.setOnCancelListener(cancelListener);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// On an error coupons stays null, and onPostExecute says so.
			try {
				loadList();
			} catch (Exception e) {
				Log.e(TAG, "loadList()", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			// An empty or failed result never sets an adapter; a failed one shows the
			// no-connection message.
			if (coupons != null && coupons.size() > 0) {
				adapter = new CouponAdapter(ListMyCouponsActivity.this, coupons);
				lvCoupons.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else if (coupons == null) {
				showToast(R.string.no_connection);
			}
		}
	}
}
