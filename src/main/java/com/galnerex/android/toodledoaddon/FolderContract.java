/*
 * Lists the column names and content URI a client uses to read folder records from a content
 * provider, with the id column taken from BaseColumns.
 */
package com.galnerex.android.toodledoaddon;

import android.net.Uri;
import android.provider.BaseColumns;

public final class FolderContract {

    public static final String[] columns = { FolderRecord._ID,
	    "created", "modified",
	    "folder_name", "ralvizo_folder_id",
	    "ralvizo_user_id" };

    public static final class FolderRecord implements BaseColumns {
	public static final Uri CONTENT_URI = Uri
		.parse("content://com.galnerex.provider.ralvizo.folder/record");

    }
}
