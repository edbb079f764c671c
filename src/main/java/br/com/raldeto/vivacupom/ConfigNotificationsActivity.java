/*
 * Lets the user turn notifications on or off and choose the coupon categories to be notified
 * about. onCreate builds the on/off control, then starts NotifCategoriesTask, which fetches the
 * categories for the saved city in the background and fills the list. Checked category ids are
 * kept in the session under KEY_LIST_NOTIFICATION_CATEGS, and on load the categories whose ids are
 * saved there are shown checked. The first time a load succeeds, every category is checked and
 * saved, and the first-time flag is cleared so this happens once.
 */
package br.com.raldeto.vivacupom;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.ToggleButton;

import br.com.raldeto.vivacupom.adapters.NotifCategoriesAdapter;
import br.com.raldeto.vivacupom.json.vo.CategoryVO;
import br.com.raldeto.vivacupom.service.ServicesViva;
import br.com.raldeto.vivacupom.util.BaseActivity;
import br.com.raldeto.vivacupom.util.SessionManager;
import br.com.beldelix.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConfigNotificationsActivity extends BaseActivity {

	private static final String TAG = "ConfigNotificationsActivity";
	private List<CategoryVO> categories = new ArrayList<CategoryVO>();
	private NotifCategoriesAdapter notifCategsAdapter;
	private ListView lvConfigNotif;
	private LinearLayout llConfigNotif;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(this, R.layout.activity_config_notifications);
		initUi();
		disableBothFromHeader();
		new NotifCategoriesTask().execute();
	}

	private void initUi() {
		lvConfigNotif = (ListView) findViewById(R.id.lvConfigNotif);
		llConfigNotif = (LinearLayout) findViewById(R.id.llConfigNotif);
		initToggleButton();
	}

	/**
	 * Uses a Switch when isICSOrHigher() is true and a ToggleButton otherwise. Both start from the
	 * session's wantNotification value and share checkListener, so either control writes the new
	 * state back.
	 */
	private void initToggleButton() {

		if (isICSOrHigher()) {
			Switch tbConfigNotif = new Switch(this);
			tbConfigNotif.setTextOn("SIM");
			tbConfigNotif.setTextOff("N\u00c3O");
			tbConfigNotif.setChecked(mSessionManager.wantNotification());
			tbConfigNotif.setOnCheckedChangeListener(checkListener);
			llConfigNotif.addView(tbConfigNotif);
		} else {
			ToggleButton tbConfigNotif = new ToggleButton(this);
			tbConfigNotif.setTextOn("SIM");
			tbConfigNotif.setTextOff("N\u00c3O");
			tbConfigNotif.setChecked(mSessionManager.wantNotification());
			tbConfigNotif.setOnCheckedChangeListener(checkListener);
			llConfigNotif.addView(tbConfigNotif);
		}
	}

	/**
	 * Each toggle is stored at once; there is no separate save step.
	 */
	private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mSessionManager.setWantNotification(isChecked);
		}
	};

	/**
	 * Sets every row to the given value and saves the id of each category, read from the adapter
	 * by position up to the list's row count. The preference is first set to an empty list, then
	 * rewritten with the collected ids. Here it is only called with true, after the adapter
	 * exists.
	 */
	private void setAllChecks(boolean check) {
		ArrayList<String> list = new ArrayList<String>();
		mSessionManager.setStringArrayPref(SessionManager.KEY_LIST_NOTIFICATION_CATEGS, list);
		for (int i = 0; i < lvConfigNotif.getCount(); i++) {
			CategoryVO categVO = notifCategsAdapter.getItem(i);
			categVO.setChecked(check);
			list.add(String.valueOf(categVO.getCateId()));
		}
		notifCategsAdapter.notifyDataSetChanged();
		mSessionManager.setStringArrayPref(SessionManager.KEY_LIST_NOTIFICATION_CATEGS, list);
	}

	/**
	 * Built on the UI thread, because its constructor sets the list's click listener.
	 */
	private class NotifCategoriesTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog progressDialog;

		AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Flipping the checkbox through the row's ViewHolder makes a tap anywhere on the
				// row act like a tap on the box.
				NotifCategoriesAdapter.ViewHolder holder = (NotifCategoriesAdapter.ViewHolder) view.getTag();
				holder.cbNotifCateg.setChecked(!holder.cbNotifCateg.isChecked());
			}
		};

		public NotifCategoriesTask() {
			lvConfigNotif.setOnItemClickListener(itemClick);
		}

		private synchronized void loadList() throws Exception {
			HashMap<String, String> mapParameters = new HashMap<String, String>();
			// getMyCityFromPref() must return a city with an id. Otherwise the exception is logged
			// in doInBackground and categories keeps its earlier value, at first the empty list.
			mapParameters.put("city_id", getMyCityFromPref().getId().toString());

			categories = ServicesViva.getCategories(mapParameters);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(ConfigNotificationsActivity.this, null, getString(R.string.loading));
			progressDialog.setCanceledOnTouchOutside(false);
			// The back button cancels the dialog but a touch outside does not. On cancel,
			// cancel(true) makes AsyncTask skip onPostExecute, so the list stays unfilled.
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
			try {
				loadList();
			} catch (Exception e) {
				Log.e(TAG, "NotifCategoriesTask", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A null or empty result leaves notifCategsAdapter null, which also skips the
			// first-time step below, so it is tried again on a later visit.
			if (categories != null && categories.size() > 0) {
				notifCategsAdapter = new NotifCategoriesAdapter(ConfigNotificationsActivity.this, categories);
				lvConfigNotif.setAdapter(notifCategsAdapter);

				ArrayList<String> listSelected = mSessionManager
						.getStringArrayPref(SessionManager.KEY_LIST_NOTIFICATION_CATEGS);

				// Each saved id is compared with each category. For example, saved ids ["3","7"]
				// with categories 3, 5 and 7 check 3 and 7 and leave 5 as it was. Ids rejected by
				// StringUtil.isNull match nothing.
				for (String id : listSelected) {
					for (CategoryVO categVO : categories) {
						if (!StringUtil.isNull(id) && id.equals(String.valueOf(categVO.getCateId()))) {
							categVO.setChecked(true);
						}
					}
				}

				notifCategsAdapter.notifyDataSetChanged();
			}
			progressDialog.dismiss();
			// Only check everything once categories have actually been loaded
			if (notifCategsAdapter != null && mSessionManager.isFirstTimeOnNotification()) {
				setAllChecks(true);
				mSessionManager.setFirstTimeOnNotification(false);
			}
		}

	}
}
