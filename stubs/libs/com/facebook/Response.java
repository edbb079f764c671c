// Stand-in for the Facebook SDK 3 Response: the answer object handed to request callbacks; the
// app reads nothing from it.
package com.facebook;

/**
 * Empty, unlike the SDK's Response.
 */
public class Response {

	Response() {
	}
}
