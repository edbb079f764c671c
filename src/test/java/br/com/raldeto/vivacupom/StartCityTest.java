/*
 * Runs the splash start against a device placed with StartApp.placeDevice. The splash starts the
 * NotificationsViva service and opens HomeActivity in the city it finds. A city already set on
 * MyApp skips the lookup. Offline, a dialog leads home in São Paulo. An unknown city leads through
 * ChangeCityActivity. Intents are followed by hand: each next activity is built from the intent
 * that the previous one started.
 */
package br.com.raldeto.vivacupom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.StartApp;
import br.com.raldeto.vivacupom.json.vo.CityVO;
import br.com.raldeto.vivacupom.service.MyApp;
import br.com.raldeto.vivacupom.service.NotificationsViva;
import br.com.raldeto.vivacupom.util.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The start finds the city or asks; the city picker; its filter. */
public class StartCityTest extends AppTestBase {

	private static String target(Intent i) {
		// The short class name is relative to the app package, so targets compare as
		// ".HomeActivity".
		return i.getComponent().getShortClassName();
	}

	private static AlertDialog startDialog() throws Exception {
		// The lambda gives the latest shadow AlertDialog, which stays null until the splash has
		// shown one.
		return waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void startFindsTheCityAndOpensHome() throws Exception {
		StartApp.placeDevice(-22.9, -47.06, "Campinas");
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Before leaving for home, the splash has started the notifications service.
		assertEquals(NotificationsViva.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(".HomeActivity", target(nextStarted(splash)));
		// The city found for the device's place is also saved in SessionManager, not only shown on
		// screen.
		assertEquals("Campinas", SessionManager.newInstance(splash).getMyCity().getName());
	}

	/** A city already chosen in this run goes home at once; a failed location client leaves it to the lookup. */
	@Test
	public void savedCityGoesHomeAndAFailedClientWaitsForTheLookup() throws Exception {
		StartApp.placeDevice(-22.9, -47.06, "Campinas");
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		CityVO santos = new CityVO();
		santos.setName("Santos");
		// A city set on MyApp wins over the device's place. The splash goes home and the city
		// stays Santos, although the device is in Campinas.
		app.setMyCity(santos);
		assertEquals(".HomeActivity", target(nextStarted(Robolectric.buildActivity(SplashScreenActivity.class).setup().get())));
		assertEquals("Santos", app.getMyCity().getName());

		app.setMyCity(null);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Clears what setup already started, so the checks below see only what onConnectionFailed
		// causes.
		shadowOf(splash).clearNextStartedActivities();
		splash.onConnectionFailed(null);
		// onConnectionFailed itself starts no activity.
		assertNull(shadowOf(splash).getNextStartedActivity());
		// The home intent arrives later, from the lookup, and the city is then the device's
		// Campinas.
		assertEquals(".HomeActivity", target(nextStarted(splash)));
		assertEquals("Campinas", app.getMyCity().getName());
	}

	@Test
	public void offlineDialogOkAndCancelKeepSaoPaulo() throws Exception {
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Network types 0 and 1 (ConnectivityManager's TYPE_MOBILE and TYPE_WIFI) are both marked
		// disconnected, so the splash sees no connection.
		for (int t = 0; t < 2; t++) {
			shadowOf(cm).setNetworkInfo(t, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, t, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		// Both the OK button and cancelling the dialog must end at home in São Paulo. The city is
		// cleared before each round, so the second start does not reuse the first one's city.
		for (boolean ok : new boolean[] {true, false}) {
			app.setMyCity(null);
			SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
			AlertDialog dialog = startDialog();
			if (ok) {
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			} else {
				dialog.cancel();
			}
			assertEquals(".HomeActivity", target(nextStarted(splash)));
			assertEquals("São Paulo", app.getMyCity().getName());
		}
	}

	/** A city the backend doesn't know: "Mudar Cidade", a typed word, a pick, then home in that city. */
	@Test
	public void unknownCityChangeCityGoesHome() throws Exception {
		// Curitiba is not among the four cities the picker lists later, so the splash has to ask
		// with its dialog.
		StartApp.placeDevice(-25.43, -49.27, "Curitiba");
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// The neutral button starts the city picker with "from" set to the splash's TAG.
		startDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Intent toPicker = nextStarted(splash);
		assertEquals(SplashScreenActivity.TAG, toPicker.getStringExtra("from"));

		ChangeCityActivity picker = Robolectric.buildActivity(ChangeCityActivity.class, toPicker).setup().get();
		ListView list = picker.findViewById(R.id.lvCities);
		// The lambda gives null until the adapter exists, then its count. Four cities are
		// expected.
		assertEquals(4, (int) waitFor(() -> list.getAdapter() == null ? null : list.getAdapter().getCount()));
		((EditText) picker.findViewById(R.id.etSearchCity)).setText("CAMP");
		// Typing "CAMP" must narrow the four cities to one. The lambda gives null until the count
		// is 1.
		waitFor(() -> list.getAdapter().getCount() == 1 ? true : null);
		shadowOf(list).performItemClick(0);

		// Picking the city started HomeActivity. Built from that intent, it shows the city
		// followed by its state.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextStarted(picker)).setup().get();
		assertEquals("Campinas (SP)", ((TextView) home.findViewById(R.id.tvCity)).getText().toString());
		ListView coupons = home.findViewById(R.id.lvCoupons);
		// The coupon count is read only once mFinishLoading is set. Campinas then lists three
		// coupons.
		assertEquals(3, (int) waitFor(() -> home.mFinishLoading ? StartApp.coupons(coupons).size() : null));
	}

	/** The filter: no accents or case needed, any part of the name, an empty word shows all again. */
	@Test
	public void cityFilter() throws Exception {
		ChangeCityActivity picker = Robolectric.buildActivity(ChangeCityActivity.class).setup().get();
		ListView list = picker.findViewById(R.id.lvCities);
		waitFor(() -> list.getAdapter());
		EditText word = picker.findViewById(R.id.etSearchCity);
		// Each case pairs a typed word with the comma-joined names expected. "sao" without its
		// accent finds São Paulo, upper case with an accent finds Ribeirão Preto, and "tos"
		// matches inside Santos. An empty word lists all four alphabetically, and "xyz" lists
		// none.
		String[][] cases = {{"sao", "São Paulo"}, {"RIBEIRÃO", "Ribeirão Preto"}, {"tos", "Santos"},
				{"", "Campinas, Ribeirão Preto, Santos, São Paulo"}, {"xyz", ""}};
		for (String[] c : cases) {
			word.setText(c[0]);
			// The lambda rebuilds the shown names on every call and gives null until they equal
			// the expected text, so a filter that is still being applied is waited for.
			assertEquals(c[1], waitFor(() -> {
				String shown = "";
				for (int i = 0; i < list.getAdapter().getCount(); i++) shown += (i > 0 ? ", " : "") + list.getAdapter().getItem(i);
				return shown.equals(c[1]) ? shown : null;
			}));
		}
	}
}
