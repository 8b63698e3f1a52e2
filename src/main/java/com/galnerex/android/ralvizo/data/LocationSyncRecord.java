package com.galnerex.android.ralvizo.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import com.galnerex.android.toodledoaddon.LocationContract;

public class LocationSyncRecord extends RalvizoEntity {

	/**
	 * Read a LocationRecord from the database based on the ralvizo_location_id column.
	 */
	@Override
	public int syncById(Context c, int ralvizo_location_id) {
		// Closing the cursor after the try/catch runs on both the success and the failure path.
		Cursor cursor = null;
		try {
			String selection = "ralvizo_location_id=" + String.valueOf(ralvizo_location_id);
			// A null cursor is not checked; the resulting exception is caught and leads to
			// reset().
			cursor = c.getContentResolver().query(LocationContract.LocationRecord.contentUri, LocationContract.columns, selection, null, null);
			if (cursor.moveToFirst()) {
				// Found a record so return it.
				readCursor(cursor);
			} else {
				// No record found for the given Ralvizo id.
				reset();
			}
		} catch (Exception e) {
			Log.e("LocationSyncRecord", "readUsingRalvizoLocationId: ERROR " + e);
			reset();
		}
		if (cursor != null) {
			cursor.close();
		}
		return id;
	}

	/**
	 * Read a LocationRecord from the database based on the location_name column.
	 */
	@Override
	public int syncByName(Context c, String name) {
		Cursor cursor = null;
		try {
			// Names longer than 32 characters are cut off before the lookup.
			String trimmedName = name.trim();
			if (trimmedName.length() > 32) {
				// Substrings the untrimmed name, so leading spaces count toward the 32 characters.
				trimmedName = name.substring(0, 32).trim();
			}

			// UPPER on both sides makes the name match case-insensitive. A null name throws inside
			// the try and resets the record.
			cursor = c.getContentResolver().query(LocationContract.LocationRecord.contentUri, LocationContract.columns, "UPPER(location_name)=UPPER(?)", new String[]{ trimmedName }, null);
			if (cursor.moveToFirst()) {
				// Found a record so return it.
				readCursor(cursor);
			} else {
				// No record found for the given name.
				reset();
			}
		} catch (Exception e) {
			Log.e("LocationSyncRecord", "readUsingName: ERROR " + e);
			reset();
		}
		if (cursor != null) {
			cursor.close();
		}
		return id;
	}

	/**
	 * Populates the values of this object with the values of the ContentResolver cursor.
	 */
	public int readCursor(Cursor cursor) {
		// Resetting first means a null cursor returns the default values.
		reset();
		if (cursor != null) {
			try {
				id = cursor.getInt(cursor.getColumnIndex("_id"));
				// The date columns are read but not kept.
				cursor.getLong(cursor.getColumnIndex("created_date"));
				cursor.getLong(cursor.getColumnIndex("modified_date"));
				name = cursor.getString(cursor.getColumnIndex("location_name"));
				ralvizoId = cursor.getInt(cursor.getColumnIndex("ralvizo_location_id"));
				ralvizoUserId = cursor.getString(cursor.getColumnIndex("ralvizo_user_id"));
			} catch (Exception e) {
				Log.e("LocationSyncRecord", "readCursor: Error: " + e);
				// The read failed, reset everything to defaults.
				reset();
			}
		}
		return id;
	}

	/**
	 * Save a RalvizoLocation object to the database.
	 * All of the columns are written on both insert and update; the created date is only set on insert.
	 *
	 * @return		Locally assigned ID for the new/saved record, or -1 if the save failed. If an update
	 * 				succeeds, it will = this object id.
	 */
	@Override
	public int syncAll(Context c) {
		ContentValues cv = new ContentValues();
		long now = System.currentTimeMillis();

		cv.put("location_name", name);
		cv.put("ralvizo_location_id", Integer.valueOf(ralvizoId));
		cv.put("ralvizo_user_id", ralvizoUserId);
		cv.put("modified_date", Long.valueOf(now));

		int localId = id;
		// An id of -1 means the record has never been saved.
		if (localId == -1) {
			// This is a new record to insert.
			try {
				cv.put("created_date", Long.valueOf(now));

				// Insert the new record into the LocationRecord table.
				Uri uri = c.getContentResolver().insert(LocationContract.LocationRecord.contentUri, cv);
				if (uri != null) {
					// Save the new id for the record just saved.
					id = Integer.parseInt(uri.getPathSegments().get(1));
				}
			} catch (Exception e) {
				Log.e("LocationSyncRecord", "saveRecord: Error creating new record:" + e);
				// Reset the id to indicate a problem.
				id = -1;
			}
		} else {
			// This is an update.
			try {
				Uri uri = ContentUris.withAppendedId(LocationContract.LocationRecord.contentUri, localId);
				// The update count is ignored, so updating zero rows still returns the current id.
				c.getContentResolver().update(uri, cv, null, null);
			} catch (Exception e) {
				Log.e("LocationSyncRecord", "saveRecord: Error saving record:" + e);
				// Return -1 to indicate a problem.
				return -1;
			}
		}
		return id;
	}

	/**
	 * Update this locationSyncRecord instance using the Ralvizo id and name of the referenced RalvizoLocation object.
	 */
	public boolean setLocation(RalvizoLocation item) {
		String message = null;
		if (item == null) {
			message = "setLocation: WARNING: RalvizoLocation is null.";
		}
		else {
			// Make sure the object contains a valid RalvizoLocation value.
			int ralvizoLocationId = item.getId();
			// Ids of zero or below are rejected and leave this record unchanged.
			if (ralvizoLocationId <= 0) {
				message = "setLocation: WARNING: Bad Ralvizo ID (" + ralvizoLocationId + ").";
			}
			else {
				setRalvizoId(ralvizoLocationId);
				setName(item.getName());
				return true;
			}
		}
		Log.w("LocationSyncRecord", message);
		return false;
	}

	/**
	 * The matches method is a "safe" way to call the type-specific set methods in all subclasses.
	 * The item that is passed in is checked to see if it is the correct type. If so, the values from
	 * item are used to replace the contents of this class object.
	 * If item is the wrong type, don't perform any update and return false.
	 */
	@Override
	public boolean matches(RalvizoItem item) {
		String type = item.getClass().getSimpleName();
		// Compares the simple class name, so subclasses of RalvizoLocation return false. A null
		// item throws.
		if (type.equals("RalvizoLocation")) {
			return setLocation((RalvizoLocation)item);
		}
		return false;
	}
}
