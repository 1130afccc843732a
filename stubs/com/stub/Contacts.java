package com.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

/**
 * Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric,
 * the host, lacks. It answers queries on Phone.CONTENT_URI (display_name, data1 = number,
 * data2 = type; selection and sort order as given) from the rows the run adds, kept in an
 * in-memory SQLite table. Register() installs it for the current test; Add() adds a row.
 */
public class Contacts extends ContentProvider {
	// The table of the provider registered last; the one before is closed when another registers.
	private static SQLiteDatabase m_clsDb;

	public static Contacts Register() {
		return Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	public static void Add(Context clsContext, String strName, String strNumber, int iType) {
		ContentValues clsValues = new ContentValues();
		clsValues.put(Phone.DISPLAY_NAME, strName);
		clsValues.put(Phone.NUMBER, strNumber);
		clsValues.put(Phone.TYPE, iType);
		clsContext.getContentResolver().insert(Phone.CONTENT_URI, clsValues);
	}

	@Override
	public boolean onCreate() {
		if (m_clsDb != null)
			m_clsDb.close();
		m_clsDb = SQLiteDatabase.create(null);
		m_clsDb.execSQL("CREATE TABLE phone (_id INTEGER PRIMARY KEY, " + Phone.DISPLAY_NAME + " TEXT, "
			+ Phone.NUMBER + " TEXT, " + Phone.TYPE + " INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] arrProjection, String strSelection, String[] arrArgs, String strSortOrder) {
		return m_clsDb.query("phone", arrProjection, strSelection, arrArgs, null, null, strSortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues clsValues) {
		return ContentUris.withAppendedId(uri, m_clsDb.insert("phone", null, clsValues));
	}

	@Override
	public int update(Uri uri, ContentValues clsValues, String strSelection, String[] arrArgs) {
		return m_clsDb.update("phone", clsValues, strSelection, arrArgs);
	}

	@Override
	public int delete(Uri uri, String strSelection, String[] arrArgs) {
		return m_clsDb.delete("phone", strSelection, arrArgs);
	}

	@Override
	public String getType(Uri uri) {
		return Phone.CONTENT_TYPE;
	}
}
