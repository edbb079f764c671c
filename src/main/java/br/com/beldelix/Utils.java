/*
 * Unrelated static Android helpers with no shared state: view teardown, device and connectivity
 * queries, map distance, pt-BR money text, date string conversion, stream reading and dip-to-pixel
 * sizing. readInputStream gets its charset from inputStreamToReader, which strips a byte order
 * mark first; the other helpers stand alone.
 */
package br.com.beldelix;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class Utils {
	/**
	 * Depth-first: each child's background callback is cleared before the group empties itself, a
	 * failure in one child is printed and the loop moves on, and a collection is requested at the
	 * end of every recursive call.
	 */
	public static void unbindDrawables(View view) {
    	if (view.getBackground() != null) {
    		view.getBackground().setCallback(null);
    	}
    	if (view instanceof ViewGroup) {
    		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
    			try {
    				unbindDrawables(((ViewGroup) view).getChildAt(i));
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    		((ViewGroup) view).removeAllViews();
    	}
    	garbageCollector();
    }
	
	public static void garbageCollector() {
		System.gc();
		Runtime.getRuntime().gc();
	}
	
	/**
	 * matches() needs the whole string to fit, so regex("\\d+", "12a") is false; the pattern is
	 * compiled anew on each call.
	 */
	public static boolean regex(String regex, String data) {
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(data);
		return m.matches();
	}
	
	public static String cursorColumn(Cursor cursor, String coluna) {
		return cursor.getString(cursor.getColumnIndex(coluna));
	}
	
	/**
	 * Case-insensitive equality; a null val1 throws NullPointerException, a null val2 gives false.
	 */
	public boolean compareTo(String val1, String val2){
		return val1.equalsIgnoreCase(val2);
	}
	
	/**
	 * Uses the telephony device id, and when StringUtil.isNull says it is empty, the Wi-Fi MAC
	 * address instead.
	 */
	public static String checkImei(Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(
				Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		
		if (StringUtil.isNull(imei)) {
			final WifiManager mnWifm = (WifiManager) context.getSystemService(
					Context.WIFI_SERVICE); 
	     
			imei = mnWifm.getConnectionInfo().getMacAddress();
		}
		
		return imei;
	}
	
	public static boolean checkInternet(Context context) {
		// Mobile or Wi-Fi being connected counts as online; a device without one of them (a
		// Wi-Fi-only tablet) has no info for it.
		NetworkInfo mobile = ((ConnectivityManager)context.getSystemService(
				Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = ((ConnectivityManager)context.getSystemService(
				Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return (mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected());
	}
	
	public static boolean checkGPS(Context context) {
		LocationManager l = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		return l.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * Returns null when any coordinate is null, else the distance in meters that
	 * Location.distanceBetween writes into results[0].
	 */
	public static Float calculaDistancia(Double Lat1, Double Lon1, Double Lat2,
			Double Lon2) throws Exception {
		float[] results = new float[1];
		Float distance = null;

		if (Lat1 != null && Lon1 != null && Lat2 != null && Lon2 != null) {
			Location.distanceBetween(Lat1, Lon1, Lat2, Lon2, results);
			if (results != null && results.length > 0)
				distance = results[0];
		}

		return distance;
	}
	
	/**
	 * Grouping '.' and decimal ',' come from pt-BR, with two fixed decimals: 1234567.5 gives
	 * "1.234.567,50".
	 */
	public static String doubleFormatForCurrency(double val) {
		DecimalFormatSymbols REAL = new DecimalFormatSymbols(new Locale("pt", "BR"));
		return new DecimalFormat("###,##0.00", REAL).format(val);
	}
	
	public static Date getDateFromLong(long data, String format) {
		return new Date(data);
	}
	
	/**
	 * Uses the default locale and time zone.
	 */
	public static String currentDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis()));
	}
	
	/**
	 * forDB turns "dd/MM/yyyy[ time]" into "yyyy-MM-dd[ time]", and false does the reverse; fewer
	 * than three separator-delimited parts throws NoSuchElementException.
	 */
	public static String dateFormat(String date, boolean withTime, boolean forDB) {
		StringTokenizer st = new StringTokenizer(date, (forDB ? "/" : "-"));
		
		if (forDB) {
			String day = st.nextToken();
			String month = st.nextToken();
			String year = st.nextToken();
			
			if (withTime) {
				// Time is everything after the first space: "25/12/2020 10:30" gives tokens 25,
				// 12, "2020 10:30" and returns "2020-12-25 10:30".
				String time = date.substring(date.indexOf(" ") + 1);
				return year.substring(0, year.indexOf(" ")) + "-" + month.trim() + "-" + day.trim() + " " + time.trim();
			} else {
				// Without a space indexOf is -1, substring throws, and the catch returns the
				// trimmed year instead: "25/12/2020" becomes "2020-12-25".
				try {
					return year.substring(0, year.indexOf(" ")) + "-" + month.trim() + "-" + day.trim();
				} catch (Exception ex) {
					return year.trim() + "-" + month.trim() + "-" + day.trim();
				}
			}
		} else {
			String year = st.nextToken();
			String month = st.nextToken();
			String day = st.nextToken();
			
			if (withTime) {
				String time = date.substring(date.indexOf(" ") + 1);
				// Mirror case: "2020-12-25 10:30" splits on '-' into 2020, 12, "25 10:30" and
				// returns "25/12/2020 10:30".
				return day.substring(0, day.indexOf(" ")) + "/" + month.trim() + "/" + year.trim() + " " + time.trim();
			} else {
				try {
					return day.substring(0, day.indexOf(" ")) + "/" + month.trim() + "/" + year.trim();
				} catch (Exception ex) {
					return day.trim() + "/" + month.trim() + "/" + year.trim();
				}
			}
		}
	}
	
	public static String getDeviceLanguage() {
	    return Locale.getDefault().getLanguage();
	}
	
	/**
	 * Copies in 1024-byte chunks until end of stream. Neither stream is closed here. A read or
	 * write error reaches the caller.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer, 0, 1024)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}
	
	/**
	 * Every line, including the last, ends with "\n", so "\r\n" endings become "\n" and an empty
	 * stream gives ""; the input stream is closed on success and on failure before rethrowing.
	 */
	public static String readInputStream(InputStream in)
	        throws Exception {
	    BufferedReader reader = null;
	    try {
		    reader = new BufferedReader(inputStreamToReader(in),
		            8);
		    StringBuilder build = new StringBuilder();
		    String line;
		    while ((line = reader.readLine()) != null) {
		        build.append(line + "\n");
		    }
		    in.close();
		    return build.toString();
	    } catch (Exception ex) {
	    	in.close();
	    	throw ex;
	    }
	}
	
	/**
	 * A stream without mark support is read through a BufferedInputStream, so reset works. A
	 * detected byte order mark is consumed so the reader never sees it.
	 */
	public static Reader inputStreamToReader(InputStream in) throws IOException {
	    if (!in.markSupported()) in = new BufferedInputStream(in);
	    // Look at the first bytes for a byte order mark
	    in.mark(3); // Mark first
	    // read() gives -1 at end of stream, so input shorter than three bytes never matches a byte
	    // order mark and is reset.
	    int byte1 = in.read();
	    int byte2 = in.read();
	    // For UTF-16 only two bytes are read and not reset, so the reader starts just after the
	    // mark.
	    if (byte1 == 0xFF && byte2 == 0xFE) {
	        return new InputStreamReader(in, "UTF-16LE");
	    }
	    if (byte1 == 0xFE && byte2 == 0xFF) {
	        return new InputStreamReader(in, "UTF-16BE");
	    }

	    int byte3 = in.read();

	    if ((byte1 == 0xEF) && (byte2 == 0xBB) && (byte3 == 0xBF)) {
	        return new InputStreamReader(in, "UTF-8");
	    }
	    // Reset returns to mark(3), so the default-charset reader gets every byte read above.
	    in.reset(); // Nope, didn't find one so put the original three back
	    return new InputStreamReader(in);
	}
	
	/**
	 * Scales by screen density and truncates: 10 dip at density 1.33 is 13.3, returned as 13.
	 */
	public static int getDip(Context ctx, int medidaEmDip) {
		return (int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 
				medidaEmDip, 
				ctx.getResources().getDisplayMetrics());
	}
}
