/*
 * Settings screen whose clickable rows call the ClicksConfig methods: change city, notifications,
 * rate the app, help and Facebook connect or disconnect. Login state comes from
 * BaseFacebookActivity. updateView sets the connect or disconnect label from it, and beforeLogin
 * and afterLogin show and dismiss a progress dialog around login.
 */
package br.com.raldeto.vivacupom;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import br.com.raldeto.vivacupom.clicks.ClicksConfig;
import br.com.raldeto.vivacupom.util.BaseFacebookActivity;

public class ConfigActivity extends BaseFacebookActivity implements ClicksConfig {
	protected static final String TAG = "ConfigActivity";
	private TextView tvConfigLoginLogoutFacebook;
	ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(this, R.layout.activity_config);
		initUi();
		disableBothFromHeader();
	}

	private void initUi() {
		tvConfigLoginLogoutFacebook = (TextView) findViewById(R.id.tvConfigLoginLogoutFacebook);
	}

	@Override
	public void updateView() {
		if (isLoggedIn()) {
			tvConfigLoginLogoutFacebook
					.setText(getString(R.string.disconnect_facebook));
		} else {
			tvConfigLoginLogoutFacebook
					.setText(getString(R.string.connect_facebook));
		}
	}

	@Override
	public void ClickConfigChangeCity(View v) {
		Intent i = new Intent(this, ChangeCityActivity.class);
		startActivity(i);
	}

	@Override
	public void ClickConfigNotifications(View v) {
		Intent i = new Intent(this, ConfigNotificationsActivity.class);
		startActivity(i);
	}

	@Override
	public void ClickConfigRateApp(View v) {
		// Opens this app's own store page through the market scheme. If no installed app handles
		// that URI, ActivityNotFoundException is caught and a toast is shown.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			showToast(R.string.impossible_launch_market);
		}
	}

	@Override
	public void ClickConfigHelp(View v) {
		Intent i = new Intent(this, HelpActivity.class);
		startActivity(i);
	}

	@Override
	public void ClickConfigLoginLogoutFacebook(View v) {
		// Toggles the session: opens it when logged out, closes it when logged in.
		if (!isLoggedIn()) {
			openSession();
		} else {
			closeSession();
		}
	}

	@Override
	public void beforeLogin() {
		// Failures to show the dialog are only logged. afterLogin checks for null, the case when
		// no dialog was ever shown.
		try {
			dialog = ProgressDialog.show(this, null,
					getString(R.string.loading_login_facebook));
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(true);
		} catch (Exception e) {
			Log.e(TAG, "beforeLogin()", e);
		}
	}

	@Override
	public void afterLogin() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
