// Stand-in for the Facebook SDK 3 GraphUser: the signed-in user as the "me" request answers it.
package com.facebook.model;

/**
 * Far fewer getters than the SDK's GraphUser.
 */
public interface GraphUser {

	String getId();

	String getName();

	/**
	 * A field of the user by its Graph name, e.g. "email"; null when absent.
	 */
	Object getProperty(String propertyName);
}
