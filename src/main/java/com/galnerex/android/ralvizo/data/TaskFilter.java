package com.galnerex.android.ralvizo.data;

import android.util.Log;

/**
 * Represents a filter for querying Ralvizo tasks.
 * Use the {@link #toQueryString()} method to convert filter variables into a query string format
 * used by the Ralvizo API.
 */
public class TaskFilter {

	String fields = null;
	private long modBefore = 0;
	int start = 0;
	private int completed = -1; // Completion filter; only the values 0 and 1 are sent, -1 adds nothing to the query.

	/**
	 * Convert this TaskFilter's variables into a query string format used by the Ralvizo API.
	 * @return query     The query string converted from this TaskFilter.
	 */
	public String toQueryString() {
		// Each filter is appended with a leading ';', so a non-empty result starts with ';' and no
		// active filter gives "". For example, modAfter 1500 with completed 1 gives
		// ";modafter=1500;comp=1".
		String query = "";

		if (modBefore > 0) {
			query += (";modbefore=" + String.valueOf(modBefore));
		}

		if (modAfter > 0) {
			query += (";modafter=" + String.valueOf(modAfter));
		}

		if ((completed == 0) || (completed == 1)) {
			query += (";comp=" + String.valueOf(completed));
		}

		if (taskId > 0) {
			query += (";id=" + String.valueOf(taskId));
		}

		if (start > 0) {
			query += (";start=" + String.valueOf(start));
		}

		// A num of 0 or less is left out, and so is exactly 1000.
		if ((num > 0) && (num != 1000)) {
			query += (";num=" + String.valueOf(num));
		}

		// Null, empty or whitespace-only fields are skipped. Other text is sent untrimmed.
		if (fields != null && !fields.trim().equals("")) {
			query += (";fields=" + fields);
		}

		return query;
	}


	public void setStart (int start) {
		this.start = start;
	}

	public void useDefaultFields() {
        String defaultFields = "folder,context,goal,location,tag,startdate,duedate,duedatemod,starttime,duetime,remind,repeat,status,star,priority,length,timer,added,note,parent,meta,repeatfrom,timeron";

        setFields(defaultFields);

	}

	public void setFields (String fields) {
		this.fields = fields;
	}

	/**
	 * The last modified time to use in queries. Tasks modified later then this time are fetched.
	 * If set to 0, no modafter value is sent.
	 */
	private long modAfter = 0;
	public long getModAfter() {
		return modAfter;
	}

	/**
	 * A null or non-numeric string throws inside valueOf, which resets modAfter to 0 and drops
	 * modafter from the query.
	 */
	public void setModAfter(String modAfter) {
		try {
			this.modAfter = Long.valueOf(modAfter);
		}
		catch (Exception ex) {
			Log.e("RalvizoFilter", "setModAfter: Error setting modafter: " + ex);
			this.modAfter = 0;
		}
	}

	public int getStart() {
		return start;
	}

	int taskId = -1;
	int num = 1000;    // Number of tasks to fetch. The default of 1000 is not added to the query.

}
