/*
 * Checks that SessionManager keeps and clears a logged-in UserVO and counts how often each
 * coupon's notification was opened, and that GsonHelper's Gson reads dates as year-month-day with
 * a 24-hour clock. Each test gets a fresh SessionManager, built on the Robolectric application in
 * the @Before method. user() turns a JSON literal into a UserVO through that same Gson.
 */
package br.com.raldeto.vivacupom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.raldeto.vivacupom.json.vo.UserVO;
import br.com.raldeto.vivacupom.util.GsonHelper;
import br.com.raldeto.vivacupom.util.SessionManager;

import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** SessionManager's login session and notification-opened count; GsonHelper's date reading. */
public class SessionRulesTest extends AppTestBase {

	private SessionManager session;

	@Before
	public void session() {
		session = SessionManager.newInstance(RuntimeEnvironment.getApplication());
	}

	private static UserVO user(String json) {
		return new GsonHelper().getGson().fromJson(json, UserVO.class);
	}

	@Test
	public void loginSessionKeepsEveryFieldUntilCleared() {
		session.createLoginSession(user("{acco_id:7, acco_auth_id:12345678901, acco_name:'Ana', acco_email:'a@b.c',"
				+ " acco_count:4, acco_last_access:'2024-06-01 10:00:00'}"));
		UserVO kept = session.getUser();
		assertTrue(session.isLoggedIn());
		assertEquals("7 12345678901 Ana a@b.c 4", kept.getAccoId() + " " + kept.getAccoAuthId() + " "
				+ kept.getAccoName() + " " + kept.getAccoEmail() + " " + kept.getAccoCount());
		// Compares against a date that GsonHelper itself parses from the same text, so the check
		// does not depend on the time zone the date is read in.
		assertEquals(user("{acco_last_access:'2024-06-01 10:00:00'}").getAccoLastAccess(), kept.getAccoLastAccess());
		session.clearSession();
		assertFalse(session.isLoggedIn());
		// After clearSession, getUser still gives an object rather than null: its id reads as 0
		// and its name as null.
		assertEquals(0, (int) session.getUser().getAccoId());
		assertNull(session.getUser().getAccoName());
	}

	@Test
	public void aCouponCountsAsOpenedThreeTimesOnTheFourth() {
		// The first three opens of coupon "5" all answer false. An open of another coupon, "6",
		// does not count toward "5". The fourth open of "5" is the first true.
		for (int k = 0; k < 3; k++) {
			assertFalse(session.isNotificationOpened3Times("5"));
		}
		assertFalse(session.isNotificationOpened3Times("6"));
		assertTrue(session.isNotificationOpened3Times("5"));
	}

	@Test
	public void datesAreReadAsYearMonthDayAnd24Hours() {
		Date date = user("{acco_last_access:'2024-06-09 22:15:30'}").getAccoLastAccess();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar.MONTH is zero-based, so June is 5. HOUR_OF_DAY reading 22 shows that the hour
		// is taken on a 24-hour clock.
		assertEquals("2024 5 9 22 15 30", c.get(Calendar.YEAR) + " " + c.get(Calendar.MONTH) + " "
				+ c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY) + " " + c.get(Calendar.MINUTE) + " "
				+ c.get(Calendar.SECOND));
		// A date in day/month/year form does not match the format; only this field comes back
		// null, and the rest of the object is still read.
		assertNull(user("{acco_last_access:'09/06/2024'}").getAccoLastAccess());
	}
}
