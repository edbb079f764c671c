/*
 * Declares four void handlers, each taking the triggering View, for implementers to define.
 */
package br.com.raldeto.vivacupom.clicks;

import android.view.View;

public interface ClicksMyCoupons {

	public void ClickUtilizados(View view);

	public void ClickDisponiveis(View view);

	public void ClickExpirados(View view);

	public void ClickLogFace(View view);

}
