/*
 * Lists the column names and content URI a client uses to read goal records from a content
 * provider, with the id column taken from BaseColumns.
 */
package com.galnerex.android.toodledoaddon;

import android.net.Uri;
import android.provider.BaseColumns;

public final class GoalContract {

    public static final String[] columns = { GoalRecord._ID,
	    "created_date", "modified_date",
	    "goal_name", "ralvizo_goal_id",
	    "ralvizo_user_id" };

    public static final class GoalRecord implements BaseColumns {
	public static final Uri CONTENT_URI = Uri
		.parse("content://com.galnerex.provider.ralvizo.goal/record");

    }
}
