/*
 * Serves as the base every app test extends. Before each test it points the service URL at the
 * loopback backend, clears the backend's state and the Facebook test user, and drops the cached
 * SessionManager, so that no test sees another's login. The helpers wrap waiting on the main
 * looper.
 */
package br.com.raldeto.vivacupom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import backend.Backend;
import backend.StartApp;
import br.com.raldeto.vivacupom.util.constants.Constants;

import com.facebook.Session;

import java.lang.reflect.Field;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Shared set-up: the backend replacement on loopback, a fresh session, no signed-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.AreaGeocoder.class)
public abstract class AppTestBase {

	@Before
	public void startBackend() throws Exception {
		// Backend.start gives the base URL that the service calls use; reset then clears data left
		// by an earlier test.
		Constants.URL_SERVICE = Backend.start();
		Backend.reset();
		Session.clearTestUser();
		// SessionManager keeps its preferences in a static singleton: drop the previous test's.
		Field singleton = Class.forName("br.com.raldeto.vivacupom.util.SessionManager").getDeclaredField("sessionManager");
		singleton.setAccessible(true);
		// The field is not reachable otherwise, hence setAccessible.
		singleton.set(null, null);
	}

	/** Runs the main looper until {@code what} gives a non-null value (20 s at most). */
	protected static <T> T waitFor(Supplier<T> what) throws InterruptedException {
		return StartApp.waitFor(what);
	}

	/** Waits for the next activity the given one starts. */
	protected static Intent nextStarted(Activity activity) throws InterruptedException {
		// getNextStartedActivity returns null until something has started, which is the signal
		// waitFor needs.
		return waitFor(() -> shadowOf(activity).getNextStartedActivity());
	}

	/** The text of the activity's TextView {@code id}. */
	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
