/*
 * Declares four void handlers, each given the triggering View, that implementing classes define.
 */
package br.com.raldeto.vivacupom.clicks;

import android.view.View;

public interface ClicksStore {

	public void ClickStoreCoupons(View v);

	public void ClickStoreDesc(View v);

	public void ClickStoreEmail(View v);

	public void ClickStoreAddress(View v);
}
