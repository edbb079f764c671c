// Stand-in for the Facebook SDK 3 Session: a plain sign-in with no network. A run or a test sets
// the signed-in user with setTestUser; opening a session then succeeds (OPENED), and with no user
// set it fails as a cancelled login does (CLOSED_LOGIN_FAILED with an exception). The status
// callback is called on the main thread after openActiveSession returns, as after a login screen.
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Session {

	/**
	 * Told of the session's state once the login attempt ends.
	 */
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;
	private static GraphUser testUser;

	private SessionState state = SessionState.CREATED;

	/**
	 * Sets the user that the next logins sign in and that the "me" request answers.
	 */
	public static synchronized void setTestUser(String id, String name, String email) {
		testUser = new TestUser(id, name, email);
	}

	/**
	 * Removes the user: logins fail from then on as cancelled ones do.
	 */
	public static synchronized void clearTestUser() {
		testUser = null;
	}

	static synchronized GraphUser getTestUser() {
		return testUser;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * Starts a login in a new active session. allowLoginUI is ignored: there is no login screen.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			final StatusCallback callback) {
		final Session session = new Session();
		session.state = SessionState.OPENING;
		activeSession = session;

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Closed while the login was under way: nothing to report.
				if (session.state != SessionState.OPENING) {
					return;
				}
				Exception exception = null;
				if (getTestUser() != null) {
					session.state = SessionState.OPENED;
				} else {
					session.state = SessionState.CLOSED_LOGIN_FAILED;
					// A plain Exception carrying only a message, where the SDK reports a cancelled
					// login with its own exception types.
					exception = new Exception("Log in attempt aborted.");
				}
				if (callback != null) {
					callback.call(session, session.state, exception);
				}
			}
		});
		return session;
	}

	public boolean isOpened() {
		// Only OPENED counts here; the SDK also counts OPENED_TOKEN_UPDATED, which this enum
		// lacks.
		return state == SessionState.OPENED;
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		if (activeSession == this) {
			activeSession = null;
		}
	}

	private static class TestUser implements GraphUser {
		private final String id;
		private final String name;
		private final String email;

		TestUser(String id, String name, String email) {
			this.id = id;
			this.name = name;
			this.email = email;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Object getProperty(String propertyName) {
			// Only "email" is answered; the SDK's GraphUser reads any field from the JSON it
			// wraps.
			return "email".equals(propertyName) ? email : null;
		}
	}
}
