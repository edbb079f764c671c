/*
 * Calls the static helpers of StringUtil, NumberUtil, Utils and Layouts with plain inputs and with
 * Robolectric's shadowed system services, and checks each return value. Device checks first set
 * network, location, telephony and wifi state through shadows, then ask the helper. Density
 * results depend on the qualifiers set partway through.
 */
package br.com.beldelix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.*;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The text, number, stream and device helpers as a caller gets them. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void textAndNumbers() {
		EditText et = new EditText(ctx);
		// A blank string and an EditText with no text count as null, just as a null reference
		// does.
		assertTrue(StringUtil.isNull((String) null) && StringUtil.isNull(" ") && StringUtil.isNull(et));
		et.setText("a");
		assertFalse(StringUtil.isNull("a") || StringUtil.isNull(et));
		assertEquals("Sao Paulo, Ribeirao Preto", StringUtil.removeAccents("São Paulo, Ribeirão Preto"));
		assertEquals(9, NumberUtil.whichOneIsBigger(new long[] {3, 9, 5}));
		// The float 2.675f comes back as 2.68 at two places, not 2.67.
		assertEquals("2.68", NumberUtil.round(2.675f, 2).toString());
		assertEquals("1.235", NumberUtil.formatDecimal("1.23456", 3));
		assertEquals("x", NumberUtil.formatDecimal("x", 2));
		assertTrue(Utils.regex("\\d{5}-\\d{3}", "01310-100"));
		// The whole text must match: \d+ finds 1 inside a1, yet the call answers false.
		assertFalse(Utils.regex("\\d+", "a1"));
		// Thousands are grouped with dots, and two decimals follow a comma.
		assertEquals("1.234.567,50", Utils.doubleFormatForCurrency(1234567.5));
		// The first flag keeps the time; the second turns dd/MM/yyyy into yyyy-MM-dd when true and
		// turns it back when false.
		assertEquals("2013-12-25 10:30", Utils.dateFormat("25/12/2013 10:30", true, true));
		assertEquals("2013-12-25", Utils.dateFormat("25/12/2013", false, true));
		assertEquals("25/12/2013 10:30", Utils.dateFormat("2013-12-25 10:30", true, false));
		assertEquals("25/12/2013", Utils.dateFormat("2013-12-25", false, false));
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), Utils.currentDate("yyyy"));
		assertEquals(1000L, Utils.getDateFromLong(1000L, "dd/MM/yyyy").getTime());
		assertEquals("en", Utils.getDeviceLanguage());
		RuntimeEnvironment.setQualifiers("hdpi");
		// At hdpi the density is 1.5, so 16 dp gives 24 px.
		assertEquals(24, Utils.getDip(ctx, 16));
		// 11 × 1.5 is 16.5, and Dip answers 16, so the half is not rounded up.
		assertEquals(16, Layouts.Dip(ctx, 11));
	}

	@Test
	public void streams() throws Exception {
		byte[] big = new byte[3000];
		big[2999] = 7;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Utils.copyStream(new ByteArrayInputStream(big), out);
		assertArrayEquals(big, out.toByteArray());
		try {
			Utils.copyStream(new InputStream() {
				public int read() throws IOException {
					throw new IOException();
				}
			}, out);
			fail();
		} catch (Exception expected) {
		}
		// A file's stream has no mark/reset.
		File file = File.createTempFile("stream", ".txt");
		file.deleteOnExit();
		try (OutputStream write = new FileOutputStream(file)) {
			write.write("a\r\nb".getBytes());
		}
		// Every line comes back ended by a single newline: the carriage return is dropped, and a
		// newline is added after b.
		assertEquals("a\nb\n", Utils.readInputStream(new FileInputStream(file)));
		// Three arrays with different leading bytes must give the same one-character line, so the
		// reader picks its decoding from those bytes; bytes with no such prefix still read as they
		// are.
		assertEquals("é", read(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, (byte) 0xC3, (byte) 0xA9}));
		assertEquals("é", read(new byte[] {(byte) 0xFF, (byte) 0xFE, (byte) 0xE9, 0}));
		assertEquals("é", read(new byte[] {(byte) 0xFE, (byte) 0xFF, 0, (byte) 0xE9}));
		assertEquals("abc", read("abc".getBytes()));
	}

	private static String read(byte[] b) throws IOException {
		return new BufferedReader(Utils.inputStreamToReader(new BufferedInputStream(new ByteArrayInputStream(b)))).readLine();
	}

	@Test
	public void device() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Types 0 and 1 are mobile and wifi; with both disconnected there is no internet.
		for (int type = 0; type < 2; type++)
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(Utils.checkInternet(ctx));
		shadowOf(cm).setNetworkInfo(1, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(Utils.checkInternet(ctx));
		shadowOf(cm).setNetworkInfo(0, null); // no mobile radio
		// A missing mobile entry is tolerated while wifi is up.
		assertTrue(Utils.checkInternet(ctx));
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertFalse(Utils.checkGPS(ctx));
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertTrue(Utils.checkGPS(ctx));
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("355000111222333");
		assertEquals("355000111222333", Utils.checkImei(ctx));
		// With no device id, the wifi connection's MAC address is returned instead.
		shadowOf(tm).setDeviceId(null);
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm.getConnectionInfo()).setMacAddress("02:11:22:33:44:55");
		assertEquals("02:11:22:33:44:55", Utils.checkImei(ctx));
		// One degree of longitude on the equator is about 111.2 km, so the answer is in metres,
		// allowed to be 500 off.
		assertEquals(111195, Utils.calculaDistancia(0.0, 0.0, 0.0, 1.0), 500);
		assertNull(Utils.calculaDistancia(0.0, null, 0.0, 1.0));
		FrameLayout root = new FrameLayout(ctx);
		TextView child = new TextView(ctx);
		ColorDrawable bg = new ColorDrawable(0xFF00FF00);
		child.setBackground(bg);
		root.addView(child);
		// Children are removed, and each background drawable loses its callback to its view.
		Utils.unbindDrawables(root);
		assertEquals(0, root.getChildCount());
		assertNull(bg.getCallback());
		MatrixCursor c = new MatrixCursor(new String[] {"_id", "name"});
		c.addRow(new Object[] {1, "Santos"});
		c.moveToFirst();
		assertEquals("Santos", Utils.cursorColumn(c, "name"));
	}
}
