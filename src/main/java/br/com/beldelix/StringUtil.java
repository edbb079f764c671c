/*
 * Text helpers: blank checks for strings and for EditText contents, and accent removal through
 * Unicode decomposition.
 */
package br.com.beldelix;

import android.widget.EditText;

import java.text.Normalizer;

public class StringUtil {

	/**
	 * True for null, empty or blank text.
	 */
	public static boolean isNull(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean isNull(EditText editText) {
		return editText == null || isNull(editText.getText().toString());
	}

	/**
	 * "São Paulo" becomes "Sao Paulo".
	 */
	public static String removeAccents(String value) {
		if (value == null) {
			return null;
		}
		// NFD splits each accented letter into its base letter and combining marks, so "ã" becomes
		// "a" plus a tilde mark; the regex then deletes every run of marks.
		return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}
}
