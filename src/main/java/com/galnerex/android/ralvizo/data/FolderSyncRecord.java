/*
 * Mirrors one RalvizoFolder as a row in the folder content provider. A row is found by remote
 * folder id or by name ignoring case, and readCursor copies it into the fields. setFolder or
 * matches takes the remote id and name, and syncAll then inserts when id is -1, storing the
 * provider's new id, or updates the existing row. Every method returns the local id, and lookup or
 * read failures reset the record.
 */
package com.galnerex.android.ralvizo.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.galnerex.android.toodledoaddon.FolderContract;

/**
 * Local row for one Ralvizo folder, with its Ralvizo id and user id.
 */
public class FolderSyncRecord extends RalvizoEntity {
    @Override
    public int syncAll(Context context) {
        // The folder table uses "created" and "modified" as its time columns; modified is
        // refreshed on each save.
        ContentValues values = new ContentValues();
        long now = System.currentTimeMillis();
        values.put("folder_name", this.name);
        values.put("ralvizo_folder_id", Integer.valueOf(this.ralvizoId));
        values.put("ralvizo_user_id", this.ralvizoUserId);
        values.put("modified", Long.valueOf(now));
        if (this.id == -1) {
            try {
                values.put("created", Long.valueOf(now));
                Uri uri = context.getContentResolver().insert(FolderContract.FolderRecord.CONTENT_URI, values);
                if (uri != null) {
                    // The new row id is parsed from the second path segment of the URI the insert
                    // returns; if the insert throws, id is set back to -1.
                    this.id = Integer.parseInt(uri.getPathSegments().get(1));
                }
            } catch (Exception ex) {
                Log.e("FolderSyncRecord", "saveRecord: Error creating new record:" + ex);
                this.id = -1;
            }
        } else {
            try {
                Uri uri2 = ContentUris.withAppendedId(FolderContract.FolderRecord.CONTENT_URI, this.id);
                context.getContentResolver().update(uri2, values, null, null);
            } catch (Exception ex2) {
                Log.e("FolderSyncRecord", "saveRecord: Error saving record:" + ex2);
                // Failure on update returns -1 while id keeps its value.
                return -1;
            }
        }
        return this.id;
    }

    @Override
    public int syncById(Context context, int folderId) {
        String selection;
        Cursor cursor = null;
        try {
            // The remote id is written straight into the selection text; with no matching row, or
            // on error, the record is reset.
            selection = "ralvizo_folder_id=" + String.valueOf(folderId);
            cursor = context.getContentResolver().query(FolderContract.FolderRecord.CONTENT_URI, FolderContract.columns, selection, null, null);
            if (cursor.moveToFirst()) {
                readCursor(cursor);
            } else {
                reset();
            }
        } catch (Exception ex) {
            Log.e("FolderSyncRecord", "readUsingRalvizoFolderId: ERROR " + ex);
            reset();
        }
        if (cursor != null) {
            cursor.close();
        }
        return this.id;
    }

    @Override
    public int syncByName(Context context, String valueName) {
        String temp;
        Cursor cursor = null;
        try {
            temp = valueName.trim();
            // The cap is 32 characters, taken from the untrimmed name: "  " followed by 40
            // characters trims to 40, is cut to its first 32, then trims to 30.
            if (temp.length() > 32) {
                temp = valueName.substring(0, 32).trim();
            }
            // The name is passed as a bound argument, and UPPER on both sides ignores case.
            cursor = context.getContentResolver().query(FolderContract.FolderRecord.CONTENT_URI, FolderContract.columns, "UPPER(folder_name)=UPPER(?)", new String[]{temp}, null);
            if (cursor.moveToFirst()) {
                readCursor(cursor);
            } else {
                reset();
            }
        } catch (Exception ex) {
            Log.e("FolderSyncRecord", "readUsingFolderName: ERROR " + ex);
            reset();
        }
        if (cursor != null) {
            cursor.close();
        }
        return this.id;
    }

    public int readCursor(Cursor cursor) {
        // reset runs before reading and again if any column read throws, so fields never mix old
        // and new values.
        reset();
        if (cursor != null) {
            try {
                this.id = cursor.getInt(cursor.getColumnIndex("_id"));
                cursor.getLong(cursor.getColumnIndex("created"));
                cursor.getLong(cursor.getColumnIndex("modified"));
                this.name = cursor.getString(cursor.getColumnIndex("folder_name"));
                this.ralvizoId = cursor.getInt(cursor.getColumnIndex("ralvizo_folder_id"));
                this.ralvizoUserId = cursor.getString(cursor.getColumnIndex("ralvizo_user_id"));
            } catch (Exception ex) {
                Log.e("FolderSyncRecord", "readCursor: Error: " + ex);
                reset();
            }
        }
        return this.id;
    }

    /**
     * Accepts only a positive Ralvizo id. Otherwise fields stay unchanged and false is returned.
     */
    public boolean setFolder(RalvizoFolder value) {
        if (value != null) {
            int ralvizoId = value.getId();
            if (ralvizoId > 0) {
                setRalvizoId(ralvizoId);
                setName(value.getName());
                return true;
            }
            Log.w("FolderSyncRecord", "setFolder: WARNING: Bad Ralvizo ID (" + ralvizoId + ").");
        } else {
            Log.w("FolderSyncRecord", "setFolder: WARNING: Folder is null.");
        }
        return false;
    }

    @Override
    public boolean matches(RalvizoItem source) {
        // Only a source whose simple class name is exactly RalvizoFolder is passed on; anything
        // else returns false without changing the record.
        if (source.getClass().getSimpleName().equals("RalvizoFolder")) {
            return setFolder((RalvizoFolder) source);
        }
        return false;
    }
}
