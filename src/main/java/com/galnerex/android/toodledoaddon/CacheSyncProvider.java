/*
 * Stores one cache table in its own SQLite file and serves it through the ContentProvider calls.
 * Each subclass supplies only the content URI, the table name and the column list. Every call
 * first matches the URI: the table URI acts on all rows, and a row URI limits the statement to one
 * _id through where. Writes notify the URI they were given, and query cursors watch their URI, so
 * open cursors learn of changes. onCreate only makes the helper, and the table is created on first
 * database access.
 */
package com.galnerex.android.toodledoaddon;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

/**
 * Content provider for one cache of Ralvizo names (folders, contexts, goals), as
 * RalvizoLocationSyncProvider is for locations. A "record" URI addresses the whole table, and
 * "record/<n>" the row whose _id is n. The columns are the contract's: _id, created, modified,
 * name, Ralvizo id and Ralvizo user id, in that order.
 */
public abstract class CacheSyncProvider extends ContentProvider {

	/**
	 * Codes the UriMatcher returns for the table path and for the numeric row path.
	 */
	private static final int RECORDS = 1;
	private static final int RECORD = 2;

	private final Uri contentUri;
	private final String table;
	/**
	 * Must hold the six contract columns in order, since insert, onCreate and query pick them by
	 * index: 2 sorts, and 5 is the null-column hack.
	 */
	private final String[] columns;
	private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private final HashMap<String, String> projectionMap = new HashMap<String, String>();
	private SQLiteOpenHelper dbHelper;

	protected CacheSyncProvider(Uri contentUri, String table, String[] columns) {
		this.contentUri = contentUri;
		this.table = table;
		this.columns = columns;
		uriMatcher.addURI(contentUri.getAuthority(), "record", RECORDS);
		// # matches only digits, so record/7 is a row URI and record/abc matches nothing.
		uriMatcher.addURI(contentUri.getAuthority(), "record/#", RECORD);
		for (String column : columns) {
			projectionMap.put(column, column);
		}
	}

	/** "_id=n AND (selection)" for a row URI, the selection for the table URI. */
	private String where(Uri uri, String selection) {
		switch (uriMatcher.match(uri)) {
			case RECORDS:
				return selection;
			case RECORD:
				// Segment 0 is "record" and segment 1 the id. record/7 with selection name='x'
				// gives _id=7 AND (name='x'), and with no selection just _id=7.
				return "_id=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().delete(table, where(uri, selection), selectionArgs);
		// Notifies even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// The type suffix is the authority's text after its last dot; an authority ending in
		// .folder gives vnd.android.cursor.dir/vnd.galnerex.ralvizo.folder for the table URI.
		String kind = contentUri.getAuthority().substring(contentUri.getAuthority().lastIndexOf('.') + 1);
		switch (uriMatcher.match(uri)) {
			case RECORDS:
				return "vnd.android.cursor.dir/vnd.galnerex.ralvizo." + kind;
			case RECORD:
				return "vnd.android.cursor.item/vnd.galnerex.ralvizo." + kind;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		if (uriMatcher.match(uri) != RECORDS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Works on a copy, so filling defaults never changes the caller's values; a null argument
		// starts empty.
		ContentValues values = (initialValues != null) ? new ContentValues(initialValues) : new ContentValues();
		Long now = Long.valueOf(System.currentTimeMillis());
		// Defaults line up with columns by index: created and modified get the current time in
		// milliseconds, the name the system "untitled" string, the id 0 and the user id an empty
		// string. Index 0 is skipped, so SQLite assigns _id.
		Object[] defaults = { null, now, now, Resources.getSystem().getString(android.R.string.untitled), 0, "" };
		for (int i = 1; i < columns.length; i++) {
			if (!values.containsKey(columns[i])) {
				// Defaults are stored as text, and SQLite's INTEGER affinity turns numeric text
				// such as "0" back into a number.
				values.put(columns[i], String.valueOf(defaults[i]));
			}
		}
		// insert returns the new row id, or -1 when the row could not be written.
		long id = dbHelper.getWritableDatabase().insert(table, columns[5], values);
		if (id > 0) {
			Uri rowUri = ContentUris.withAppendedId(contentUri, id);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		// The file is named after the table, so each subclass gets its own database, at version 1.
		dbHelper = new SQLiteOpenHelper(getContext(), table + ".db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				Log.i("CacheSyncProvider", "Creating database " + table);
				db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY," + columns[1] + " INTEGER," + columns[2] + " INTEGER,"
						+ columns[3] + " TEXT," + columns[4] + " INTEGER," + columns[5] + " TEXT);");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// Any version change drops the cached rows and leaves an empty table.
				db.execSQL("DROP TABLE IF EXISTS " + table);
				onCreate(db);
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(table);
		qb.setProjectionMap(projectionMap);
		// With no sort order given, rows come back by columns[2], the modified time, oldest first.
		String orderBy = TextUtils.isEmpty(sortOrder) ? columns[2] + " ASC" : sortOrder;
		Cursor c = qb.query(dbHelper.getReadableDatabase(), projection, where(uri, selection), selectionArgs, null, null, orderBy);
		// Lets the cursor receive the change notifications that delete, insert and update send.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().update(table, values, where(uri, selection), selectionArgs);
		// Notifies even when no row matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
