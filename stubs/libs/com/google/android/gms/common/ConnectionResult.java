// Stand-in for Google Play services' ConnectionResult: the reason a client could not connect.
// The location stand-in always connects, so it never hands one out.
package com.google.android.gms.common;

/**
 * Empty, unlike Play services' error results.
 */
public class ConnectionResult {
}
