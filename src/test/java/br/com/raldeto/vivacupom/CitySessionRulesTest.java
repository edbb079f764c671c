/*
 * Checks SessionManager's saved city and its string-list preferences on the application context.
 * Lists go through add, remove and set, then are read back to see what survives.
 */
package br.com.raldeto.vivacupom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import br.com.raldeto.vivacupom.json.vo.CityVO;
import br.com.raldeto.vivacupom.util.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** SessionManager: the city before any is saved; lists kept as string arrays. */
public class CitySessionRulesTest extends AppTestBase {

	private final SessionManager session = SessionManager.newInstance(RuntimeEnvironment.getApplication());

	@Test
	public void cityDefaultsToSaoPaulo() {
		CityVO city = session.getMyCity();
		// With nothing saved, the city is São Paulo, SP, with id 1, priority 100 and zero counts.
		assertEquals(Arrays.asList(1, "São Paulo", "SP", 100, 0, 0),
				Arrays.asList(city.getId(), city.getName(), city.getUf(), city.getSeciPriority(), city.getSeciCount(), city.getSeciCountAll()));
		assertFalse(city.getCityIsGroup());
		// Saving null still reads back the default city.
		session.setMyCity(null);
		assertEquals("São Paulo", session.getMyCity().getName());
	}

	@Test
	public void stringArrays() {
		String key = SessionManager.KEY_LIST_NOTIFICATION_CATEGS;
		assertEquals(new ArrayList<String>(), session.getStringArrayPref(key));
		session.addStringToArrayPref(key, "12");
		session.addStringToArrayPref(key, "a, \"b\"");
		session.addStringToArrayPref(key, "12");
		// Duplicates stay, and commas and quotes inside an entry survive the round trip.
		assertEquals(Arrays.asList("12", "a, \"b\"", "12"), session.getStringArrayPref(key));
		// Only the first 12 is removed.
		session.removeStringFromArrayPref(key, "12");
		assertEquals(Arrays.asList("a, \"b\"", "12"), session.getStringArrayPref(key));
		session.setStringArrayPref(key, new ArrayList<String>());
		assertEquals(new ArrayList<String>(), session.getStringArrayPref(key));
		// Setting an empty list removes the key rather than storing an empty value.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("PrefVivaCupom", 0).contains(key));
	}
}
