/*
 * Small numeric helpers: a running maximum over a long array, half-up rounding of a float through
 * its decimal text, and fixed-decimal formatting of numeric strings.
 */
package br.com.beldelix;

import android.util.Log;

import java.math.BigDecimal;

public class NumberUtil {
	private static String TAG = "NumberUtil";

	/**
	 * Keeps the running maximum in element 0, so the caller's array is overwritten there; an empty
	 * array returns 0.
	 */
	public static long whichOneIsBigger(long[] listlongs){
         long bigger = 0L;
         for(int i = 0; i < listlongs.length; i++){
                 bigger = listlongs[0] > listlongs[i] ? listlongs[0] : listlongs[i];
                 listlongs[0] = bigger;
         }
         return bigger;
     }
	
	public static BigDecimal round(float d, int decimalPlace) {     
		
		BigDecimal bd = new BigDecimal(Float.toString(d));
		bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
		return bd;
	 }
	
	public static String formatDecimal(String number, int decimals) {
		try {
			if (!StringUtil.isNull(number)) {
				Double d = Double.parseDouble(number);
				number = String.format("%." + decimals + "f", d);

			}
		} catch (Exception e) {
			Log.e(TAG,"formatDecimal()",e);
		}

		return number;
	}
}
