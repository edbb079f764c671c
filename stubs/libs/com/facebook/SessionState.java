// Stand-in for the Facebook SDK 3 SessionState: the states the sign-in stand-in (Session) goes
// through.
package com.facebook;

/**
 * Lacks the SDK's token-loaded and token-updated states.
 */
public enum SessionState {
	CREATED,
	OPENING,
	OPENED,
	CLOSED_LOGIN_FAILED,
	CLOSED
}
