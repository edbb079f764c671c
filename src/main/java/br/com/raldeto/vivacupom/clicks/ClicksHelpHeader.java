/*
 * Declares four void handlers, each receiving the triggering View, that implementing classes must
 * provide.
 */
package br.com.raldeto.vivacupom.clicks;

import android.view.View;

public interface ClicksHelpHeader {

	public void ClickHelpSobre(View view);

	public void ClickHelpTermosDeUso(View view);

	public void ClickHelpPolitica(View view);

	public void ClickHelpRegras(View view);
}
