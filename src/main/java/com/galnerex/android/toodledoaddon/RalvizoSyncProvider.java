/*
 * Serves a SQLite table of sync records through the same URI handling as the location provider: a
 * collection URI and a "record/<number>" single-row URI, with any other URI rejected. Insert fills
 * defaults, and writes send change notifications. Each row pairs tasklist_* columns with ralvizo_*
 * columns: ids, created and modified times, and deleted flags, plus the last sync time and the
 * row's own timestamps. The helper opens "ralvizo_sync.db" at schema version 3. Upgrading from
 * version 2 migrates rows into the new schema, while any other older version is dropped and
 * rebuilt empty.
 */
package com.galnerex.android.toodledoaddon;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class RalvizoSyncProvider extends ContentProvider {
	
	private SyncDatabaseHelper dbHelper;
	
	/**
	 * Stored in the database file; when this constant rises, onUpgrade receives the old value.
	 */
	private static final int SYNC_DB_VERSION             = 3;
	
	/* The URI Matcher used by this content provider. */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * These are the values uriMatcher.match returns; NO_MATCH (-1) falls to the default branch in
	 * each method.
	 */
	private static final int SYNC_URI_INDICATOR              = 1;
	private static final int SYNC_SPECIFIC_URI_INDICATOR     = 2;
    
    static 
    {
		uriMatcher.addURI("com.galnerex.provider.ralvizo.sync", "record", SYNC_URI_INDICATOR);
		uriMatcher.addURI("com.galnerex.provider.ralvizo.sync", "record/#", SYNC_SPECIFIC_URI_INDICATOR);
    }
	
	/**
	 * Maps all thirteen columns to themselves. Once it is set on the builder, a requested column
	 * that is not listed is rejected.
	 */
	private static HashMap<String, String> projectionMap;
	static
	{
	        projectionMap = new HashMap<String, String>();
			projectionMap.put("_id", "_id");
	        projectionMap.put("tasklist_record_id", "tasklist_record_id");
	        projectionMap.put("tasklist_task_id", "tasklist_task_id");
	        projectionMap.put("tasklist_created", "tasklist_created");
	        projectionMap.put("tasklist_modified", "tasklist_modified");
	        projectionMap.put("tasklist_deleted", "tasklist_deleted");
	        projectionMap.put("ralvizo_id", "ralvizo_id");
	        projectionMap.put("ralvizo_modified", "ralvizo_modified");
	        projectionMap.put("ralvizo_deleted", "ralvizo_deleted");
	        projectionMap.put("ralvizo_user_id", "ralvizo_user_id");
	        projectionMap.put("last_sync", "last_sync");
	        projectionMap.put("created", "created");
	        projectionMap.put("modified", "modified");
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String where;
        int count = 0;
        switch (uriMatcher.match(uri))
        {
            case SYNC_URI_INDICATOR:
                // A null selection deletes every sync row.
                count = db.delete("SyncTable", selection, selectionArgs);
                break;
            case SYNC_SPECIFIC_URI_INDICATOR:

                // Path segment 1 is the numeric id: "record/12" gives "12". The caller's selection
                // is parenthesised after it, as in "_id=12 AND (last_sync=0 OR
                // ralvizo_deleted=1)".
                String rowId = uri.getPathSegments().get(1);
                where = "_id" + "=" +
                						rowId +
                						(!TextUtils.isEmpty(selection) ? " AND (" +
                						selection + ')' : "");

                count = db.delete("SyncTable", where, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Sends the notification even when nothing was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}

	@Override
	public String getType(Uri uri) {
        switch (uriMatcher.match(uri))
        {
            case SYNC_URI_INDICATOR:
                return "vnd.android.cursor.dir/vnd.galnerex.ralvizo.sync";
            case SYNC_SPECIFIC_URI_INDICATOR:
                return "vnd.android.cursor.item/vnd.galnerex.ralvizo.sync";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
        // Only the collection URI accepts inserts.
        if (uriMatcher.match(uri)!=SYNC_URI_INDICATOR) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        }
        else {
            values = new ContentValues();
        }

        // Fills created and modified when the caller omits them. Every other missing column
        // defaults to 0, except ralvizo_user_id, which defaults to "".
        Long now = Long.valueOf(System.currentTimeMillis());

        // Make sure that the fields are all set

        if (values.containsKey("created") == false) {
            values.put("created", now);
        }

        if (values.containsKey("modified") == false) {
            values.put("modified", now);
        }

        if (values.containsKey("tasklist_record_id") == false) {
            values.put("tasklist_record_id", 0);
        }

        if (values.containsKey("tasklist_task_id") == false) {
            values.put("tasklist_task_id", 0);
        }

        if (values.containsKey("tasklist_created") == false) {
            values.put("tasklist_created", 0);
        }

        if (values.containsKey("tasklist_modified") == false) {
            values.put("tasklist_modified",0);
        }

        if (values.containsKey("tasklist_deleted") == false) {
        	values.put("tasklist_deleted", 0);
        }

        if (values.containsKey("ralvizo_id") == false) {
            values.put("ralvizo_id", 0);
        }

        if (values.containsKey("ralvizo_modified") == false) {
            values.put("ralvizo_modified", 0);
        }

        if (values.containsKey("ralvizo_deleted") == false) {
            values.put("ralvizo_deleted", 0);
        }

        if (values.containsKey("ralvizo_user_id") == false) {
            values.put("ralvizo_user_id", "");
        }

        if (values.containsKey("last_sync") == false) {
            values.put("last_sync", 0);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // insert returns -1 on failure, so only a positive row id counts as success; otherwise an
        // SQLException is thrown.
        long rowId = db.insert("SyncTable", "ralvizo_user_id", values);

        if (rowId > 0) {
            // Builds the new row's URI from the contract's content URI, so row 4 becomes
            // ".../record/4", and notifies it.
            Uri rowUri = ContentUris.withAppendedId(SyncContract.SyncRecord.contentUri, rowId);
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
	}
	
	@Override
	public boolean onCreate() {
        dbHelper = new SyncDatabaseHelper(getContext());
        return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri))
        {
            case SYNC_URI_INDICATOR:
                qb.setTables("SyncTable");
                qb.setProjectionMap(projectionMap);
                break;
            case SYNC_SPECIFIC_URI_INDICATOR:
                qb.setTables("SyncTable");
                qb.setProjectionMap(projectionMap);
                // Narrows the query to the row id in the path; the builder ANDs this with the
                // caller's selection.
                qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // If no sort order is specified use the default
        String orderBy;
        if (TextUtils.isEmpty(sortOrder))
        {
            // Without a sort order, the least recently modified rows come back first.
            orderBy = "modified ASC";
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
            case SYNC_URI_INDICATOR:
                count = db.update("SyncTable", values, selection, selectionArgs);
                break;
            case SYNC_SPECIFIC_URI_INDICATOR:
                String rowId = uri.getPathSegments().get(1);
                // Uses the same id-and-parenthesised-selection rule as delete; since _id is the
                // primary key, at most one row changes.
                String where = "_id" + "=" + rowId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                count = db.update("SyncTable", values, where, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}

    private static class SyncDatabaseHelper extends SQLiteOpenHelper  {
    	
        SyncDatabaseHelper(Context context)  {
            // Passing SYNC_DB_VERSION makes SQLiteOpenHelper call onCreate for a new file and
            // onUpgrade when the stored version is lower.
            super(context, "ralvizo_sync.db", null, SYNC_DB_VERSION);
        }

        /**
         * Loses every sync row: the table is dropped and recreated empty.
         */
        private void resetDatabase(SQLiteDatabase db)   {
            Log.w("RalvizoSyncProvider", "Default upgrade which will destroy all old data.");
            db.execSQL("DROP TABLE IF EXISTS " + "SyncTable");
            onCreate(db);
        }
		
		private void upgradeFromVersion2(SQLiteDatabase db) {
			
			Log.w("RalvizoSyncProvider", "Upgrade from version 2 to version 3.");
        	
        	// Drops any existing sync_backup_table so the rename below has a free name.
        	db.execSQL("DROP TABLE IF EXISTS sync_backup_table;");
        	db.execSQL("ALTER TABLE " +  "SyncTable" + " " + "RENAME TO sync_backup_table;");
        	
	        /*
	         * Now that everything has been renamed, rebuild the schema on the existing database and
	         * move the entries from the backup table to the current table.
	         */
	        onCreate(db);
	        
	        // Copies the backup's tasklist_id into tasklist_record_id and every other listed
	        // column by name. _id and tasklist_task_id are not listed, so copied rows get new ids
	        // and a null task id.
	        db.execSQL("INSERT INTO SyncTable ( " +
	                "tasklist_record_id" + ", " +
	                "tasklist_created" + ", " +
	                "tasklist_modified" + ", " +
	                "tasklist_deleted" + ", " +
	                "ralvizo_id" + ", " +
	                "ralvizo_modified" + ", " +
	                "ralvizo_deleted" + ", " +
	        	    "ralvizo_user_id" + ", " +
	        	    "last_sync" + ", " +
	                "created" + ", " +
	                "modified" +
	                " ) SELECT " +
	                "tasklist_id" + ", " +
	                "tasklist_created" + ", " +
	                "tasklist_modified" + ", " +
	                "tasklist_deleted" + ", " +
	                "ralvizo_id" + ", " +
	                "ralvizo_modified" + ", " +
	                "ralvizo_deleted" + ", " +
	        	    "ralvizo_user_id" + ", " +
	        	    "last_sync" + ", " +
	                "created" + ", " +
	                "modified" +
	                " FROM sync_backup_table;");
	        // Removes the backup once its rows are copied.
	        db.execSQL("DROP TABLE IF EXISTS sync_backup_table;");
			
		}
		
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("RalvizoSyncProvider","Creating database " + "SyncTable");
            // The column names here match projectionMap. _id as INTEGER PRIMARY KEY holds the
            // rowid, which insert returns.
            db.execSQL("CREATE TABLE " + "SyncTable" +
                       " (" + "_id" + " INTEGER PRIMARY KEY," +

                       "tasklist_record_id" + " INTEGER," +
                       "tasklist_task_id" + " INTEGER," +
                       
                       "tasklist_created" + " INTEGER," +
                       "tasklist_modified" + " INTEGER," +
                       "tasklist_deleted" + " INTEGER," +

                       "ralvizo_id" + " INTEGER," +
                       "ralvizo_modified" + " INTEGER," +
                       "ralvizo_deleted" + " INTEGER," +

                       "ralvizo_user_id" + " INTEGER," +
                       "last_sync" + " INTEGER," +
                       "created" + " INTEGER," +
                       "modified" + " INTEGER" + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("RalvizoSyncProvider", "Upgrading database from version " + oldVersion + " to " + newVersion);

          // Only version 2 has a migration. An old version of 1, for example, reaches
          // resetDatabase and loses its rows.
          if (oldVersion == 2) { //upgrade from version 2
        	upgradeFromVersion2(db);
          } else {
            resetDatabase(db);
          }
        }
    }
}
