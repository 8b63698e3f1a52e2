/*
 * Lists the sync record columns, which pair the tasklist and ralvizo ids, modified and deleted
 * fields with sync timestamps, and gives the content URI for those records.
 */
package com.galnerex.android.toodledoaddon;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SyncContract {

    // The heartbeat URI is parsed here but not kept.
    static {
        Uri.parse("content://com.galnerex.provider.ralvizo.sync/update_heartbeat");
    }

    /**
     * The literal "_id" is the same value as BaseColumns._ID, which the other contracts use.
     */
    public static final String[] columns = { "_id", "last_sync", "created", "modified",
            "tasklist_record_id", "tasklist_task_id", "tasklist_created", "tasklist_modified",
            "tasklist_deleted", "ralvizo_id", "ralvizo_user_id", "ralvizo_modified",
            "ralvizo_deleted" };

    public static final class SyncRecord implements BaseColumns {

        public static final Uri contentUri = Uri
                .parse("content://com.galnerex.provider.ralvizo.sync/record");

    }
}
