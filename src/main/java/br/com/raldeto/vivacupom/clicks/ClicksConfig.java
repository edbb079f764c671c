/*
 * Declares void handlers that each receive the View that triggered them, for an implementing class
 * to define.
 */
package br.com.raldeto.vivacupom.clicks;

import android.view.View;

public interface ClicksConfig {

	public void ClickConfigLoginLogoutFacebook(View v);

	public void ClickConfigChangeCity(View v);

	public void ClickConfigNotifications(View v);

	public void ClickConfigRateApp(View v);

	public void ClickConfigHelp(View v);

}
