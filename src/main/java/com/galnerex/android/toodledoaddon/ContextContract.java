/*
 * Names a context record table: columns lists its six column names in order, and RecordColumns
 * gives its content URI and inherits the BaseColumns constants.
 */
package com.galnerex.android.toodledoaddon;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ContextContract {
	
	public static final String[] columns = new String[] 
	    {
		    "_id",
		    "created_date",
		    "modified_date",
		    "context_name",
		    "ralvizo_context_id",
		    "ralvizo_user_id"
	    };	
	
	/**
	* Record columns and the content URI for this table.
	*/
	public static final class RecordColumns implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://com.galnerex.provider.ralvizo.context/record");
	}
}
