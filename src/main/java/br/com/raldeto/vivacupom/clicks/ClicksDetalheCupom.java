/*
 * Declares six void handlers, each given the triggering View, that an implementing class must
 * define.
 */
package br.com.raldeto.vivacupom.clicks;

import android.view.View;

public interface ClicksDetalheCupom {

	public void ClickObterDesconto(View v);

	public void ClickObterDescontoCodigo(View v);

	public void ClickRegras(View v);

	public void ClickDescricao(View v);

	public void ClickCupom(View v);

	public void ClickLoja(View v);
}
