/*
 * Declares two abstract handlers, each receiving the triggering View.
 */
package br.com.raldeto.vivacupom.clicks;

import android.view.View;

public interface ClicksSearch {

	public abstract void ClickSearchStores(View v);

	public abstract void ClickSearchCoupons(View v);
}
