/*
 * Wraps a ContentResolver for insert, update, delete and query through static fields that every
 * instance shares. activity and uri must be set before insert; the other methods take their own
 * URIs but still need activity.
 */
package br.com.beldelix;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;

public class ContentProviderBase {

	public static Activity activity;
	public static Uri uri;
	public static String id;
	public static String table;
	public static HashMap<String, String> projection;

	public int insert(ContentValues values) {
		// Reads the new row id from the last segment of the returned URI, so ".../items/42" gives
		// 42; a non-numeric segment throws NumberFormatException.
		return Integer.parseInt(activity.getContentResolver().insert(uri, values).getLastPathSegment());
	}

	public int update(Uri uriUpdate, ContentValues values, String where, String[] selectionArgs) {
		return activity.getContentResolver().update(uriUpdate, values, where, selectionArgs);
	}

	public int delete(Uri uriDelete, String where, String[] selectionArgs) {
		return activity.getContentResolver().delete(uriDelete, where, selectionArgs);
	}

	public Cursor select(Uri urlDb, String[] columns, String where, String[] selectionArgs,
			String orderBy) {

		Cursor cursor = activity.getContentResolver().query(urlDb, columns, where, selectionArgs, orderBy);
		// The cursor comes back already on its first row; on an empty result moveToFirst returns
		// false and no row is current.
		cursor.moveToFirst();

		return cursor;
	}
}
