/*
 * Declares three abstract handlers taking the triggering View; implementers define each one.
 */
package br.com.raldeto.vivacupom.clicks;

import android.view.View;

public interface ClicksHeader {

	public abstract void ClickMenuBehind(View view);

	public abstract void ClickSearch(View view);

	public abstract void ClickShare(View view);
}
