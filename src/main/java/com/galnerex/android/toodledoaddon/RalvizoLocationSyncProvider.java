/*
 * Serves one SQLite table of location records through two URIs under one authority: a collection
 * URI ("record") and a single-row URI ("record/<number>"). Each operation matches the URI first
 * and throws IllegalArgumentException for any other URI. The single-row forms put an _id condition
 * in front of the caller's selection. Insert fills missing columns with defaults. Writes notify
 * the content resolver and query cursors watch their URI, so observers see changes. The database
 * helper is created in onCreate, and a version change drops and rebuilds the table.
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

public class RalvizoLocationSyncProvider extends ContentProvider {
	
	private LocationDatabaseHelper dbHelper;
	
	/* The URI Matcher used by this content provider. */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int LOCATION_URI_INDICATOR              = 1;
	private static final int LOCATION_SPECIFIC_URI_INDICATOR     = 2;
    
    static 
    {
		uriMatcher.addURI("com.galnerex.provider.ralvizo.location", "record", LOCATION_URI_INDICATOR);
		uriMatcher.addURI("com.galnerex.provider.ralvizo.location", "record/#", LOCATION_SPECIFIC_URI_INDICATOR);
    }
	
	/**
	 * Maps each exposed column to itself. Once it is set on the query builder, a requested column
	 * that is not in this map is rejected.
	 */
	private static HashMap<String, String> projectionMap;
	static
	{
	        projectionMap = new HashMap<String, String>();
			projectionMap.put("_id", "_id");
	        projectionMap.put("created_date", "created_date");
	        projectionMap.put("modified_date", "modified_date");
	        projectionMap.put("location_name", "location_name");
	        projectionMap.put("ralvizo_location_id", "ralvizo_location_id");
	        projectionMap.put("ralvizo_user_id", "ralvizo_user_id");
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String where;
        int count = 0;
        switch (uriMatcher.match(uri))
        {
            case LOCATION_URI_INDICATOR:
                // With a null selection, SQLiteDatabase.delete removes every row and returns the
                // count.
                count = db.delete("Location_Table", selection, selectionArgs);
                break;
            case LOCATION_SPECIFIC_URI_INDICATOR:

                // Wraps the caller's selection in parentheses so an OR in it cannot widen the
                // match: row 5 with "a=1 OR b=2" becomes "_id=5 AND (a=1 OR b=2)". Selection
                // arguments still bind to the placeholders in that part.
                String rowId = uri.getPathSegments().get(1);
                where = "_id" + "=" +
                						rowId +
                						(!TextUtils.isEmpty(selection) ? " AND (" +
                						selection + ')' : "");

                count = db.delete("Location_Table", where, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Sends the notification even when no row was removed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}

	@Override
	public String getType(Uri uri) {
        switch (uriMatcher.match(uri))
        {
            case LOCATION_URI_INDICATOR:
                return "vnd.android.cursor.dir/vnd.galnerex.ralvizo.location";
            case LOCATION_SPECIFIC_URI_INDICATOR:
                return "vnd.android.cursor.item/vnd.galnerex.ralvizo.location";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
        // Accepts inserts only on the collection URI; a single-row URI throws.
        if (uriMatcher.match(uri)!=LOCATION_URI_INDICATOR) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ContentValues values;
        if (initialValues != null) {
            // Copies the caller's values so the defaults added below do not change the caller's
            // object.
            values = new ContentValues(initialValues);
        }
        else {
            values = new ContentValues();
        }

        // Uses one timestamp for both dates, so a new row's created_date equals its modified_date
        // unless the caller set them.
        Long now = Long.valueOf(System.currentTimeMillis());

        // Make sure that the fields are all set

        if (values.containsKey("created_date") == false) {
            values.put("created_date", now);
        }

        if (values.containsKey("modified_date") == false) {
            values.put("modified_date", now);
        }

        if (values.containsKey("location_name") == false) {
            Resources r = Resources.getSystem();
            // A missing name becomes the platform's untitled string, taken from the system
            // resources.
            values.put("location_name", r.getString(android.R.string.untitled));
        }

        if (values.containsKey("ralvizo_location_id") == false) {
            values.put("ralvizo_location_id", 0);
        }

        if (values.containsKey("ralvizo_user_id") == false) {
            values.put("ralvizo_user_id", "");
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // ralvizo_user_id is given as the null-column hack for an empty row, though the defaults
        // above always fill it. insert returns -1 on failure, which leads to the exception below.
        long rowId = db.insert("Location_Table", "ralvizo_user_id", values);

        if (rowId > 0) {
            // Appends the new row id to the contract's content URI, so id 7 gives ".../record/7";
            // that URI is notified and returned.
            Uri rowUri = ContentUris.withAppendedId(LocationContract.LocationRecord.contentUri, rowId);
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
        dbHelper = new LocationDatabaseHelper(getContext());
        return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri))
        {
            case LOCATION_URI_INDICATOR:
                qb.setTables("Location_Table");
                qb.setProjectionMap(projectionMap);
                break;
            case LOCATION_SPECIFIC_URI_INDICATOR:
                qb.setTables("Location_Table");
                qb.setProjectionMap(projectionMap);
                // Restricts the single-row query to the id in the path; the builder ANDs this with
                // the caller's selection.
                qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // If no sort order is specified use the default
        String orderBy;
        if (TextUtils.isEmpty(sortOrder))
        {
            // The default order puts the least recently modified records first.
            orderBy = "modified_date ASC";
        }
        else
        {
            orderBy = sortOrder;
        }

        // Get the database and run the query
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        // Notify pages listening to data changes so that any change in data will be caught here.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri))
        {
            case LOCATION_URI_INDICATOR:
                count = db.update("Location_Table", values, selection, selectionArgs);
                break;
            case LOCATION_SPECIFIC_URI_INDICATOR:
                String rowId = uri.getPathSegments().get(1);
                // Uses the same _id-plus-parenthesised-selection rule as delete.
                String where = "_id" + "=" + rowId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                count = db.update("Location_Table", values, where, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Sends the notification even when count is zero.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}

    private static class LocationDatabaseHelper extends SQLiteOpenHelper  {
    	
        LocationDatabaseHelper(Context context)  {
            // The file is at schema version 1; raising the version calls onUpgrade, which discards
            // every row.
            super(context, "Location_Database.db", null, 1);
        }

        /**
         * Drops the table before recreating it, because onCreate's CREATE TABLE would fail if the
         * table already existed.
         */
        private void resetDatabase(SQLiteDatabase db)   {
            Log.w("RalvizoLocationSyncProvider", "Default upgrade which will destroy all old data.");
            db.execSQL("DROP TABLE IF EXISTS " + "Location_Table");
            onCreate(db);
        }
		
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("RalvizoLocationSyncProvider","Creating database " + "Location_Table");
            db.execSQL("CREATE TABLE " + "Location_Table" +
                       " (" + "_id" + " INTEGER PRIMARY KEY," +
                       "location_name" + " TEXT," +
                       "created_date" + " INTEGER," +
                       "modified_date" + " INTEGER," +
                       "ralvizo_location_id" + " INTEGER," +
                       "ralvizo_user_id" + " TEXT" + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("RalvizoLocationSyncProvider", "Upgrading database from version " + oldVersion + " to " + newVersion);
            resetDatabase(db);
        }
    }
}
