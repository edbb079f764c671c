/*
 * The login path runs from openSession to the Facebook status callback, then executeMeRequest and
 * the asynchronous me request, then FaceLoginVivaCupomTask. That task calls ServicesViva.login in
 * the background, then on the main thread it stores the user or shows an error. The hooks fire in
 * the order beforeLogin, afterLogin, updateView; updateView also runs on every resume, status
 * change and logout. mFaceTask and mUserVO are the state shared with subclasses, and onDestroy
 * cancels any pending task.
 */
package br.com.raldeto.vivacupom.util;

import android.os.AsyncTask;
import android.util.Log;

import br.com.raldeto.vivacupom.R;
import br.com.raldeto.vivacupom.json.vo.UserVO;
import br.com.raldeto.vivacupom.service.ServicesViva;
import br.com.raldeto.vivacupom.util.constants.ServicesConstants;
import br.com.beldelix.StringUtil;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.List;

/**
 * Base of the screens with a Facebook login. The login opens a Facebook session, asks for the
 * signed-in user and logs that user into the backend; the answer is kept in mUserVO and in the
 * session (SessionManager). The screens override updateView, beforeLogin and afterLogin.
 */
public class BaseFacebookActivity extends BaseActivity {

	private static final String TAG = "BaseFacebookActivity";

	/**
	 * The last login task started, set by its constructor. afterLogin runs once it has ended.
	 */
	public FaceLoginVivaCupomTask mFaceTask;
	/**
	 * The backend's user after a successful login, null before or after a failed one.
	 */
	public UserVO mUserVO;

	/**
	 * One callback for the screen's whole life, passed to every open request.
	 */
	private Session.StatusCallback mStatusCallback = new SessionStatusCallback();

	@Override
	protected void onResume() {
		super.onResume();
		updateView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A login still running must not touch the views of a destroyed screen.
		if (mFaceTask != null) {
			mFaceTask.cancel(true);
		}
	}

	/**
	 * Starts the Facebook login. executeMeRequest follows when it ends.
	 */
	public void openSession() {
		Session.openActiveSession(this, true, mStatusCallback);
	}

	/**
	 * Logs out: closes the Facebook session and clears the user kept in the session.
	 */
	public void closeSession() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
		mUserVO = null;
		clearPrefSession();
		updateView();
	}

	/**
	 * Shows the screen for the login state. Called on resume and after each login or logout.
	 */
	public void updateView() {
	}

	/**
	 * Called as the login starts, once the Facebook session is open.
	 */
	public void beforeLogin() {
	}

	/**
	 * Called as the login ends, whether the backend accepted the user or not.
	 */
	public void afterLogin() {
	}

	/**
	 * Asks Facebook for the signed-in user and logs it into the backend.
	 */
	public void executeMeRequest(final Session session) {
		// The status callback fires for every state change. Only an open session starts a login;
		// the other states just refresh the view.
		if (session.isOpened()) {
			beforeLogin();

			Request.executeMeRequestAsync(session,
					new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							String id = null;
							String email = null;
							String name = null;
							// Without a user the task still runs, and ends as a failed login.
							if (user != null) {
								id = user.getId();
								// The email is read as an untyped property and may be null; login
								// then sends an empty string.
								email = (String) user.getProperty("email");
								name = user.getName();
							}
							new FaceLoginVivaCupomTask(id, email, name).execute();
						}
					});
		}
		updateView();
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (exception != null) {
				Log.e(TAG, "SessionStatusCallback " + state, exception);
			}
			executeMeRequest(session);
		}
	}

	/**
	 * Logs the Facebook user into the backend. The Facebook id is the credential; the name and id
	 * go along so the backend can keep the account.
	 */
	public class FaceLoginVivaCupomTask extends AsyncTask<Void, Void, Void> {

		private String id;
		private String email;
		private String name;
		private UserVO user;

		public FaceLoginVivaCupomTask(String id, String email, String name) {
			this.id = id;
			this.email = email;
			this.name = name;
			// Set in the constructor, so onDestroy can cancel even a task that was created but not
			// yet run; a newer login replaces the reference to an older task.
			mFaceTask = this;
		}

		private synchronized void login() throws Exception {
			// No Facebook user, nothing to log in.
			if (StringUtil.isNull(id)) {
				return;
			}
			HashMap<String, String> mapLogin = new HashMap<String, String>();
			// A null email or name becomes an empty string, so every key is present in the
			// request.
			mapLogin.put(ServicesConstants.EMAIL, email != null ? email : "");
			mapLogin.put(ServicesConstants.PASSWORD, id);
			mapLogin.put(SessionManager.KEY_USER_AUTH_ID, id);
			mapLogin.put(SessionManager.KEY_USER_NAME, name != null ? name : "");

			List<UserVO> list = ServicesViva.login(mapLogin);
			// Only the first user in the answer is used. An empty or null list leaves user null,
			// which onPostExecute treats as a failed login.
			if (list != null && list.size() > 0) {
				user = list.get(0);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				login();
			} catch (Exception e) {
				// Any error, from the network or from parsing, is only logged; user stays null and
				// the failure toast follows.
				Log.e(TAG, "FaceLoginVivaCupomTask", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread, so views and hooks may be touched; once onDestroy has
			// cancelled the task, this is not called at all.
			if (user != null) {
				mUserVO = user;
				mSessionManager.createLoginSession(user);
			} else {
				try {
					// Wrapped so that a failure to show the toast still lets afterLogin and
					// updateView run.
					showToast(R.string.login_facebook_error);
				} catch (Exception e) {
					Log.e(TAG, "FaceLoginVivaCupomTask", e);
				}
			}
			// afterLogin runs before updateView, so state a screen changes in afterLogin is drawn
			// by the refresh that follows.
			afterLogin();
			updateView();
		}
	}
}
