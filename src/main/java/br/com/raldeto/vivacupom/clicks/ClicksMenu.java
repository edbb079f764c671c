/*
 * Declares eight abstract void handlers, each receiving the View that triggered it; a class
 * implementing the interface must define all eight, since none has a default body.
 */
package br.com.raldeto.vivacupom.clicks;

import android.view.View;

public interface ClicksMenu {

	public abstract void ClickMenuCategorias(View view);

	public abstract void ClickMenuLojas(View view);

	public abstract void ClickMenuMeusCupons(View view);

	public abstract void ClickMenuConfig(View view);

	public abstract void ClickMenuPopulares(View view);

	public abstract void ClickMenuNovos(View view);

	public abstract void ClickMenuProximos(View view);

	public abstract void ClickMenuTutorial(View view);

}
