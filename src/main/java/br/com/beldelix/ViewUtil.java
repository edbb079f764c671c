/*
 * Builds a two-button alert dialog from a title, a message, and positive and negative labels with
 * their listeners; the Builder is returned unshown, so the caller must call show() or create().
 */
package br.com.beldelix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ViewUtil {
	public static AlertDialog.Builder createAlert(Context ctx, String titulo, String mensagem, String txtButtonPositivo, DialogInterface.OnClickListener btnPositivo, String txtButtonNeg, DialogInterface.OnClickListener btnNeg){
		AlertDialog.Builder alerta = new AlertDialog.Builder(ctx)
		.setMessage(mensagem)
		.setTitle(titulo)
		.setPositiveButton(txtButtonPositivo,btnPositivo)
		.setNegativeButton(txtButtonNeg, btnNeg);
		return alerta;
	}
}
