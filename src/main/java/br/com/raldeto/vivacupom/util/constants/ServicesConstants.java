/*
 * Holds two string keys, "acco_email" and "acco_pass", as shared constants.
 */
package br.com.raldeto.vivacupom.util.constants;

public class ServicesConstants {

	public static final String EMAIL = "acco_email";
	public static final String PASSWORD = "acco_pass";

}
