// Stand-in for the Facebook SDK 3 Request: only the "me" request, answered with the user set on
// the Session stand-in (no network). The callback runs on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private Request() {
	}

	/**
	 * Answers the signed-in user, or a null user when the session is not open or no user is set.
	 */
	public static void executeMeRequestAsync(final Session session,
			final GraphUserCallback callback) {
		// The SDK sends a Graph API request here; this stub answers locally with the test user set
		// on Session, and no network is used.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GraphUser user = null;
				if (session != null && session.isOpened()) {
					user = Session.getTestUser();
				}
				if (callback != null) {
					callback.onCompleted(user, new Response());
				}
			}
		});
	}
}
