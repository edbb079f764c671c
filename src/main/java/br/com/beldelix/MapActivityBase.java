/*
 * Base map screen that stores the hosting activity and context, sets its layout, and can animate
 * one view in at start and out before launching another screen. The overload that takes a view id
 * turns animation on. viewAnimation 0 means no animation, so after the overload without an id,
 * onStart and startActivityWithAnimation behave normally. Alerts and toasts use the context that
 * setContentView stores, so it must be called first.
 */
package br.com.beldelix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import br.com.beldelix.activity.rotate.ActivitySwitcher;

import com.google.android.maps.MapActivity;

public class MapActivityBase extends MapActivity {
	/**
	 * Id of the view that ActivitySwitcher animates; 0 turns animation off.
	 */
	protected int viewAnimation = 0;

	protected Activity activity;
	protected Context context;

	public void setContentView(Context contexto, int layout) {
		this.activity = (Activity) contexto;
		this.context = contexto;
		activity.setContentView(layout);
		
		Utils.garbageCollector();
	}

	public void setContentView(Context contexto, int layout, int idViewToAnimate) {
		this.activity = (Activity) contexto;
		this.context = contexto;
		
		this.viewAnimation = idViewToAnimate;
		activity.setContentView(layout);
		
		Utils.garbageCollector();
	}

	@Override
	protected void onStart() {
		if (viewAnimation != 0)
			ActivitySwitcher.animationIn(findViewById(viewAnimation), getWindowManager());

		super.onStart();
	}
	
	public void startActivityWithAnimation(final Intent intent) {
		if (viewAnimation != 0) {
			// The system transition is suppressed because the out-animation has already played,
			// and startActivity waits in the listener until that animation finishes.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			ActivitySwitcher.animationOut(findViewById(viewAnimation), getWindowManager(), new ActivitySwitcher.AnimationFinishedListener() {
				public void onAnimationFinished() {
					MapActivityBase.this.startActivity(intent);
				}
			});
		} else {
			startActivity(intent);
		}
	}

	/**
	 * This builds the alert and shows it at once, with a single OK button that only dismisses it.
	 */
	public void createAlert(String titulo, String mensagem) {
		final AlertDialog.Builder alerta = new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(titulo).setMessage(mensagem);

		alerta.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	}

	public AlertDialog.Builder createAlert(String titulo, String mensagem, int icon) {
		// An icon of 0 falls back to the standard alert icon.
		return new AlertDialog.Builder(context).setMessage(mensagem).setTitle(titulo).setIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_alert);
	}

	public void showToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * duration is the Toast duration, either LENGTH_SHORT or LENGTH_LONG.
	 */
	public void showToast(String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}
	
	/**
	 * No route is displayed on the map.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
}
