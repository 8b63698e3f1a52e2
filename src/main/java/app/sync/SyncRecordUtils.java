package app.sync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import app.ralvizo.api.session.AppLog;
import com.galnerex.android.ralvizo.data.TaskManagerRecord;
import com.galnerex.android.toodledoaddon.SyncContract;

import java.util.ArrayList;

/**
 * Holds one sync record joined with its TaskManager title and parent, as built by buildSendList.
 */
public class SyncRecordUtils {

    public static class SyncRecord {
        int syncRecordId, recordId;
        long parentTaskId;
        int ralvizoId;
        String title;

        public SyncRecord() {
            // The -1 ids and the zero parent and Ralvizo ids mark a record that has not been
            // filled in.
            syncRecordId = -1;
            recordId = -1;
            parentTaskId = 0;
            ralvizoId = 0;
            title = "";
        }
    }

    /**
     * Look for a matching sync record using task id, timestamp, and record id.
     * If none matches, falls back to matching on the task id alone.
     *
     * @param context
     * @param task_id TaskManager task id
     * @param record_id TaskManager record id
     * @param timestamp creation timestamp of the TaskManager task
     * @return the sync record id, or -1 if none was found
     */
    private static int findSyncRecordId(Context context, long task_id, int record_id,
                                        long timestamp ) {

        // Stays -1 unless a row is accepted, so both "nothing matched" and any caught error give
        // -1.
        int sync_rec_id = -1;
        Cursor cursor = null;

        try {
            String [] fields = {
                    "_id", //0
                    "tasklist_task_id", //1
                    "tasklist_record_id", //2
                    "tasklist_created" //3
            };

            // A record id of zero or less skips the record-id pass and goes straight to the
            // task-id fallback.
            if (record_id > 0) {
                //Find possible matches by record id
                String selectionClause = "tasklist_record_id" + "=?";
                String[] selectionArgs = {String.valueOf(record_id)};

                cursor = context.getContentResolver().query(SyncContract.SyncRecord.contentUri, fields,
                        selectionClause, selectionArgs, null);

                // A null cursor throws here, and the catch below turns that into -1.
                if (!cursor.moveToFirst()) {
                    Log.d("DatabaseUtilities", "lookupSyncRecordId: No sync records found with TM rec Id=" + record_id);
                } else {
                    if (cursor.getCount() > 1) {
                        AppLog.logDebug(context, "Warning, found " + cursor.getCount() + " records matching TM rec id ("+record_id+").");
                    }

                    //Check sync records to see if a match exists
                    do {
                        // The creation timestamp must always match; a mismatch rejects the row
                        // even when checkTaskId is off.
                        if (cursor.getLong(3) != timestamp) {
                            AppLog.logDebug(context, "Warning, Creation date doesn't match TM task (rec id:"+record_id+"), sync record not used.");
                        } else if (!AppConfig.checkTaskId) {
                            sync_rec_id = cursor.getInt(0);
                        } else if (cursor.getLong(1) == task_id) {
                            sync_rec_id = cursor.getInt(0);
                        } else if (cursor.getLong(1) == 0) {
                            AppLog.logDebug(context, "Warning, task id is blank (rec id:"+record_id+"), using sync record anyway.");
                            sync_rec_id = cursor.getInt(0);
                        } else if (cursor.getInt(1) == task_id) {
                            AppLog.logDebug(context, "Warning, task id partially matches TM task (rec id:"+record_id+"), using sync record anyway.");
                            sync_rec_id = cursor.getInt(0);
                        } else {
                            AppLog.logDebug(context, "Warning, task id doesn't match TM task (rec id:"+record_id+")"
                                    +" (task id:"+task_id+")"
                                    +" (sync record task id:"+cursor.getLong(1)+")"
                                    +", sync record not used.");
                        }
                    } while (cursor.moveToNext());

                }
            }

            //If we haven't found a matching record yet, try to match based on the task_id only.
            if (AppConfig.checkTaskId && sync_rec_id < 0 && task_id > 0) {

                // The argument is bound as a string, so the CAST makes the comparison numeric
                // whether the column holds text or a number.
                String selectionClause = "CAST(" + "tasklist_task_id" + " as INTEGER)=?";
                String[] selectionArgs = {String.valueOf(task_id)};

                // The record-id pass's cursor is closed before this one takes its place.
                if (cursor != null) {
                    cursor.close();
                }
                cursor = context.getContentResolver().query(SyncContract.SyncRecord.contentUri, fields,
                        selectionClause, selectionArgs, null);

                if (cursor.moveToFirst()) {
                    // Two or more rows for one task id are ambiguous, so none of them is used.
                    if (cursor.getCount() > 1) {
                        AppLog.logDebug(context, "Warning, found " + cursor.getCount() + " records matching task id ("+task_id+"), sync records not used.");
                    } else {
                        // Here timestamp and record id mismatches are only logged; the single row
                        // is accepted anyway.
                        if (cursor.getLong(3) != timestamp) {
                            AppLog.logDebug(context, "Warning, Creation date doesn't match TM task (task id:"+task_id+"), using sync record anyway.");
                        }
                        if (cursor.getInt(2) != record_id) {
                            AppLog.logDebug(context, "Warning, Record id doesn't match TM task (task id:"+task_id+"), using sync record anyway.");
                        }
                        sync_rec_id = cursor.getInt(0);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("DatabaseUtilities", "findSyncRecordId: Error getting sync record:"+ex);
            sync_rec_id = -1;
        }

        if (cursor != null) {
            cursor.close();
        }

        return sync_rec_id;
    }

    /**
     * Adds a new record, or updates existing record, in the SyncRecord table.
     * The timestamps are used to find the matching record.
     *
     * @param context
     * @param task_id - id of the synchronized task
     * @param record_id - TaskManager record id
     * @param created - timestamp for creation date
     * @param modified - timestamp for modification date
     *
     * @return -1 on error, 0 if nothing was saved, 1 if a record was added, 2 if one was updated.
     */
    public static int updateSyncRecord(Context context, long task_id, int record_id,
                                       long created, long modified) {

        int retval = -1;

        try {
            //Try to find sync record using IDs and timestamps
            int sync_rec_id = findSyncRecordId(context, task_id, record_id, created);

            ContentValues values = new ContentValues();
            values.put("tasklist_record_id", record_id);        //TaskManager record ID
            values.put("tasklist_task_id",   task_id);     //TaskManager task ID
            values.put("tasklist_created", created);
            values.put("tasklist_modified", modified);
            int saved = 0;
            // Resets the deleted flag, so a record matched here is live again after the save.
            values.put("tasklist_deleted", 0);
            values.put("modified", System.currentTimeMillis());

            // Row ids start at 1, so the -1 from findSyncRecordId always leads to an insert.
            if (sync_rec_id > 0) {  //Update an existing record.

                try {
                    // Updates the one row by its id, so no selection is needed.
                    Uri uri = ContentUris.withAppendedId(SyncContract.SyncRecord.contentUri, sync_rec_id);

                    //Save record info
                    int rows = context.getContentResolver().update(uri, values, null, null);

                    if (rows > 0) {
                        // Zero rows updated leaves saved at 0, which the caller sees as "nothing
                        // saved" rather than an error.
                        saved = 2;
                    } else {
                        Log.e("DatabaseUtilities", "updateSyncRecordWithTMRecInfo: Record not updated!");
                    }
                } catch (Exception ex) {
                    Log.e("DatabaseUtilities", "updateSyncRecordWithTMRecInfo: Error saving record:" + ex);
                    // An exception on update or insert returns -1, unlike a save that simply
                    // changed nothing, which returns 0.
                    return retval;
                }
            } else {
                try {
                    //Create a new record.
                    values.put("created", System.currentTimeMillis());

                    //Save record info
                    Uri result = context.getContentResolver().insert(SyncContract.SyncRecord.contentUri, values);

                    if (result != null) {
                        saved = 1;
                        Log.d("DatabaseUtilities", "updateSyncRecordWithTMRecInfo: New record created!");
                    } else {
                        Log.e("DatabaseUtilities", "updateSyncRecordWithTMRecInfo: Error, New record not created!");
                    }
                } catch (Exception ex) {
                    Log.e("DatabaseUtilities", "updateSyncRecordWithTMRecInfo: Error creating new record:" + ex);
                    return retval;
                }
            }

            retval = saved;

        } catch (Exception ex) {
            Log.e("DatabaseUtilities", "updateSyncRecordWithTMRecInfo: ERROR: "+ex);
        }

        return retval;
    }

    /**
     * Convert a TaskManager task id to the matching Ralvizo task id.
     *
     * @param context
     * @param taskManager_id
     * @return the Ralvizo id for this task, 0 if none was found, -1 on error
     */
    public static long convertTMTaskIdToRalvizoId(Context context, long taskManager_id) {

        long retval = 0;

        // Ids of zero or less return 0 at once, without querying.
        if (taskManager_id > 0) {
            Cursor cursor = null;
            try {
                // The id is a long, so the concatenated clause can only hold digits and an
                // optional minus sign.
                String where = "tasklist_task_id" + "=" + String.valueOf(taskManager_id);

                cursor = context.getContentResolver().query(SyncContract.SyncRecord.contentUri,
                        SyncContract.columns, where, null, null);
                if (cursor.moveToFirst()) {

                    if (cursor.getCount() > 1) {
                        Log.w("DatabaseUtilities", "convertTMTaskIdToRalvizoId: Warning, found "
                                + cursor.getCount() + " records matching task id (" + taskManager_id + ").");
                    }

                    // With duplicates, the first row returned wins.
                    retval = cursor.getLong(cursor.getColumnIndex("ralvizo_id"));
                } else {
                    Log.w("DatabaseUtilities", "convertTMTaskIdToRalvizoId: Warning, No SyncRecord found for TaskManager TaskID: "+taskManager_id);
                }
            } catch (Exception ex) {
                Log.e("DatabaseUtilities", "convertTMTaskIdToRalvizoId: ERROR:" + ex);
                retval = -1;
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return retval;
    }

    /**
     * Build the list of tasks to send from the given sync record cursor,
     * checking each entry against its TaskManager record.
     *
     * @param context
     * @param cursor sync record cursor
     * @return task list
     */
    public static ArrayList<SyncRecord> buildSendList(Context context, Cursor cursor) {

        ArrayList<SyncRecord> sendList = new ArrayList<SyncRecord>();

        if (cursor.moveToFirst()) {

            String[] tmFields = {
                    "_id",
                    "task_id",
                    "created",
                    "title",
                    "parent_task_id"
            };


            int sync_id_index = cursor.getColumnIndex("_id");
            int rec_id_index = cursor.getColumnIndex("tasklist_record_id");
            int task_id_index = cursor.getColumnIndex("tasklist_task_id");
            int created_index = cursor.getColumnIndex("tasklist_created");
            int ralvizo_id_index = cursor.getColumnIndex("ralvizo_id");

            ContentResolver resolver = context.getContentResolver();
            Cursor taskCursor = null;

            do {

                // A row that fails any check below is left out of the list silently, apart from
                // the log.
                int sync_rec_id = cursor.getInt(sync_id_index);
                long task_id = cursor.getInt(task_id_index);
                int record_id = cursor.getInt(rec_id_index);
                long created = cursor.getLong(created_index);
                int ralvizo_id = cursor.getInt(ralvizo_id_index);

                Log.d("DatabaseUtilities", "buildSendList: (Sync rec Id:"+sync_rec_id+")"
                        +" (TM task Id:" + task_id + ") (TM rec Id:" + record_id + ") (TM create date:" + created + ") (Ralvizo Id:" + ralvizo_id
                        + ")");

                try {

                    // Each sync record is checked against the TaskManager task it names by record
                    // id.
                    Uri uri = ContentUris.withAppendedId(TaskManagerRecord.TASKS_URI, record_id);
                    Log.d("DatabaseUtilities", "buildSendList: uri=" + uri.toString());

                    // The previous row's task cursor is closed before the next one is opened.
                    if (taskCursor != null) {
                        taskCursor.close();
                    }
                    taskCursor = resolver.query(uri, tmFields, null, null, null);
                    if (taskCursor == null) {
                        Log.e("DatabaseUtilities", "buildSendList: Error: Task cursor is null!");
                    } else {
                        if (!taskCursor.moveToFirst()) {
                            Log.w("DatabaseUtilities", "buildSendList: Error, TaskManager record not found.");
                        } else if (taskCursor.getLong(2) != created) {
                            Log.w("DatabaseUtilities", "buildSendList: Error, TaskManager creation date doesn't match.");
                        } else if (task_id != 0 && taskCursor.getInt(1) != task_id) {
                            Log.w("DatabaseUtilities", "buildSendList: Error, TaskManager task Id doesn't match ("
                                    + taskCursor.getInt(1) + ")(" + task_id + ").");
                        } else {
                            SyncRecord record = new SyncRecord();
                            record.syncRecordId = sync_rec_id;
                            record.recordId = record_id;
                            record.title = taskCursor.getString(3);
                            // Title and parent come from the TaskManager task, not from the sync
                            // record.
                            record.parentTaskId = taskCursor.getLong(4);
                            record.ralvizoId = ralvizo_id;

                            sendList.add(record);
                        }
                    }
                } catch(Exception ex){
                    Log.e("DatabaseUtilities", "buildSendList: Error:" + ex);
                }

            } while (cursor.moveToNext());

            if (taskCursor != null) {
                taskCursor.close();
            }

        } else {
            Log.i("DatabaseUtilities", "buildSendList: SyncRecord cursor is empty.");
        }

        return sendList;
    }

    /**
     * Convert a Ralvizo id to the matching TaskManager task id
     *
     * @param context
     * @param ralvizo_id
     * @return the TaskManager task id for this task, 0 if none was found, -1 on error
     */
    public static long convertRalvizoIdToTMTaskId(Context context, long ralvizo_id) {

        long retval = 0;

        // Ids of zero or less return 0 at once, without querying.
        if (ralvizo_id > 0) {
            Cursor cursor = null;
            try {
                String where = "ralvizo_id" + "=" + String.valueOf(ralvizo_id);

                cursor = context.getContentResolver().query(SyncContract.SyncRecord.contentUri,
                        SyncContract.columns, where, null, null);
                if (cursor.moveToFirst()) {

                    if (cursor.getCount() > 1) {
                        Log.w("DatabaseUtilities", "convertRalvizoIdToTMTaskId: Warning, found "
                                + cursor.getCount() + " records matching Ralvizo id (" + ralvizo_id + ").");
                    }

                    // With duplicates, the first row returned wins.
                    retval = cursor.getLong(cursor.getColumnIndex("tasklist_task_id"));

                } else {
                    Log.w("DatabaseUtilities", "convertRalvizoIdToTMTaskId: Warning, No SyncRecord found for RalvizoID: "+ralvizo_id);
                }
            } catch (Exception ex) {
                Log.e("DatabaseUtilities", "convertRalvizoIdToTMTaskId: ERROR:" + ex);
                retval = -1;
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return retval;
    }
}
