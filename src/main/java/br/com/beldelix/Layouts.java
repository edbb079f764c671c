/*
 * Static helpers that inflate layouts, load fonts from assets, convert dp to pixels and read the
 * default display's metrics.
 */
package br.com.beldelix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

public class Layouts {
	
	public static View Inflate(Activity activity, int layout) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// With a null root the view is not attached, and the root's layout_ attributes get no
		// parent to become layout params.
		return inflater.inflate(layout, null);
	}
	
	public static Typeface Font(Context context, String font) {
		return Typeface.createFromAsset(context.getAssets(), font);
	}
	
 	public static int Dip(Context context, int size) {
 		// Multiplies size by the display density and truncates, so 15 dp at density 1.5 gives
 		// 22.5, returned as 22.
 		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics());
	}
 	
 	public static DisplayMetrics Display(Activity activity) {
 		DisplayMetrics metrics = new DisplayMetrics();
 		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
 		return metrics;
	}
}
