/*
 * Holds the single key string "barcode" as a shared constant.
 */
package br.com.raldeto.vivacupom.util.constants;

public class IntentConstants {

	public static final String BARCODE = "barcode";

}
