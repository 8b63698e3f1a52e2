/*
 * Lists the column names and content URI for location records from a content provider; its URI
 * constant is named contentUri, unlike the other contracts' CONTENT_URI.
 */
package com.galnerex.android.toodledoaddon;

import android.net.Uri;
import android.provider.BaseColumns;

public final class LocationContract {

    public static final String[] columns = { LocationRecord._ID,
	    "created_date", "modified_date",
	    "location_name", "ralvizo_location_id",
	    "ralvizo_user_id" };

    public static final class LocationRecord implements BaseColumns {
	public static final Uri contentUri = Uri
		.parse("content://com.galnerex.provider.ralvizo.location/record");

    }
}
