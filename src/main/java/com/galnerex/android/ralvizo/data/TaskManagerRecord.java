package com.galnerex.android.ralvizo.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import app.sync.SyncRecordUtils;

import com.galnerex.android.toodledoaddon.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * This is one task row of the task manager content provider, held in memory. The setters change
 * only this object; save() writes it to the provider, and load() and readCursor() fill it from the
 * provider. The status, percentage and completion setters keep those three fields consistent with
 * each other.
 */
public class TaskManagerRecord {

        /* **************************************************************************************** */
        /* Record Constants                                                                         */
        /* **************************************************************************************** */

        /** The authority for the provider */
        public static final String AUTHORITY = "com.galnerex.provider.taskmanager";

        /** The Task record */
        public static final Uri TASKS_URI = TaskColumns.CONTENT_URI;

        /** The Task record (with some overrides to force uniqueness) */        
        public static final Uri DISTINCT_TASKS_URI = Uri.parse("content://" + AUTHORITY + "/distinct_tasks");
        
        /** The columns we are interested in from the database */
        public static final String[] PROJECTION = new String[] {
        	TaskColumns._ID, 				// 0
        	TaskColumns.TASK_ID, 			// 1
        	TaskColumns.TITLE, 				// 2
        	TaskColumns.DUE_DATE, 			// 3
        	TaskColumns.PRIORITY,			// 4
    		TaskColumns.DESCRIPTION,		// 5
    		TaskColumns.COMPLETED,			// 6
    		TaskColumns.CATEGORY,			// 7
    		TaskColumns.TAGS,				// 8
    		TaskColumns.REPEAT,				// 9
    		TaskColumns.ALARM,				// 10
    		TaskColumns.START_DATE,			// 11
    		TaskColumns.LOCATION,			// 12
    		TaskColumns.STATUS,				// 13
    		TaskColumns.PERCENT_COMPLETED,	// 14
    		TaskColumns.CONTACTS,			// 15
    		TaskColumns.TOTAL_WORK,			// 16
    		TaskColumns.ACTUAL_WORK,		// 17
    		
            TaskColumns.CONTEXT,			// 18
            TaskColumns.GOAL,				// 19
            TaskColumns.FLAG,				// 20
            TaskColumns.SORT_ORDER,			// 21
            TaskColumns.PARENT_TASK_ID,		// 22
            TaskColumns.NO_CHILDREN,		// 23
    		TaskColumns.MODIFIED,			// 24
    		TaskColumns.CREATED				// 25
        };

        /**
         * These are the column names of the tasks table. The dates and work times are in
         * milliseconds.
         */
        public static final class TaskColumns implements BaseColumns {

                /**
                 * The content:// style URL for this table
                 */
                public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/tasks");

                /**
                 * The task id is a unique number that represents a task, generated via 
                 * System.currentTimeMillis() - 1200000000000L.  This value will be 0 if the record
                 * has not been given a task id yet.
                 *
                 * Type: INTEGER
                 */
                public static final String TASK_ID = "task_id";

                /**
                 * The task title
                 *
                 * Type: TEXT
                 */
                public static final String TITLE = "title";

                /**
                 * The due date of the task represented in UTC milliseconds
                 *
                 * Type: INTEGER
                 */
                public static final String DUE_DATE = "due_date";

                /**
                 * The priority of the task
                 *
                 * Type: INTEGER
                 */
                public static final String PRIORITY = "priority";

                /**
                 * The task description
                 *
                 * Type: TEXT
                 */
                public static final String DESCRIPTION = "description";

                /**
                 * The date the task was completed represented in UTC milliseconds (0 means the
                 * task has not yet been completed)
                 *
                 * Type: INTEGER
                 */
                public static final String COMPLETED = "completed";

                /**
                 * The user's category 
                 *
                 * Type: TEXT
                 */
                public static final String CATEGORY = "category";

                /**
                 * The task tags (separated by commas)
                 *
                 * Type: TEXT
                 */
                public static final String TAGS = "tags";

                /**
                 * Information relating to the repeating task settings
                 *
                 * Type: TEXT
                 */
                public static final String REPEAT = "repeat";
                
                /**
                 * Information relating to the alarm settings
                 *
                 * Type: TEXT
                 */
                public static final String ALARM = "alarm";

                /**
                 * The date the task was created
                 *
                 * Type: INTEGER
                 */
                public static final String CREATED = "created";

                /**
                 * The date the task was modified
                 *
                 * Type: INTEGER
                 */
                public static final String MODIFIED = "modified";

                /**
                 * The date the task has been set to start in UTC milliseconds
                 *
                 * Type: INTEGER
                 */
                public static final String START_DATE = "start_date";

                /**
                 * The task location
                 *
                 * Type: TEXT
                 */
                public static final String LOCATION = "location";

                /**
                 * The task status (should be one of the R.string.imp_vlu_sts_* strings)
                 *
                 * Type: TEXT
                 */
                public static final String STATUS = "status";

                /**
                 * The completion progress of the task (as a fraction, between 0.0 and 1.0)
                 */
                public static final String PERCENT_COMPLETED = "percent_completed";

                /**
                 * The contacts relating to this task (comma separated)
                 *
                 * Type: TEXT
                 */
                public static final String CONTACTS = "contacts";

                /**
                 * The amount of time expected to be required to complete the task 
                 * (Units are in milliseconds)
                 *
                 * Type: INTEGER
                 */
                public static final String TOTAL_WORK = "total_work";

                /**
                 * The amount of time the user has actual spent working on the task
                 * (Units are in milliseconds)
                 *
                 * Type: INTEGER
                 */
                public static final String ACTUAL_WORK = "actual_work";
                
                /**
                 * The task context
                 *
                 * Type: TEXT
                 */
                public static final String CONTEXT = "context";
                
                /**
                 * The name of the user defined goal matching this task
                 *
                 * Type: TEXT
                 */
                public static final String GOAL = "goal";

                /**
                 * Whether the task is flagged (starred)
                 *
                 * Type: INTEGER (false = 0, true = 1)
                 */
                public static final String FLAG = "flag";
                
                /**
                 * The location in the sort order list when the tasks are sorted by position
                 * in list
                 *
                 * Type: INTEGER
                 */
                public static final String SORT_ORDER = "sort_order";

                /**
                 * The task id of the task's parent task
                 *
                 * Type: INTEGER
                 */
                public static final String PARENT_TASK_ID = "parent_task_id";
                
                /**
                 * Tracks the number of children registered to this parent task
                 *
                 * Type: Integer
                 */
                public static final String NO_CHILDREN = "no_children";

        }

        /* **************************************************************************************** */
        /* Database Attributes                                                                      */
        /* **************************************************************************************** */

        private int recordId = -1;              // Current record ID, -1 means the record hasn't been saved yet

        private long taskId = 0;                // The task ID
        private String title = "";              // Task title
        private long dueDate = 0L;              // Task due date (UTC milliseconds)
        private int priority = 0;               // Task priority
        private String description = "";        // Task description
        private long completed = 0L;            // The date the task was completed in UTC ms (0L = not completed)
        private String category = "";           // User's category
        private String tags = "";               // Task tags, separated by commas
        private String repeat = "";             // The repeat information
        private AlarmSettings alarm = new AlarmSettings();
        private Long created = 0L;              // The date the task was created (UTC milliseconds)
        private Long modified = 0L;             // The date the task was modified (UTC milliseconds)
        /**
         * Zero means no completion time has been read from the database yet.
         */
        private long completedFallback = 0L;    // The completed time as read from the database, used
                                                // in place of later non-zero completed times
        private long startDate = 0L;            // Task start date (UTC milliseconds)
        private String location = "";           // Task location
        private String status = "";             // One of the R.string.imp_vlu_sts_* strings
        private double percentCompleted = 0.0f;    // Task (completion) progress, between 0.0 and 1.0
        private String contacts = "";           // The contacts of the task, comma separated
        private long totalWork = 0L;            // The estimated amount of time required to complete the task
        private long actualWork = 0L;           // The amount of time spent working on the task
        private String context = "";            // Task context (user configurable in Ralvizo)
        private String goal = "";               // A matching user defined goal, represented as a string
        private boolean flag = false;           // If true the task is starred
        private int sortOrder = 0;              // The user defined position of the task in a list sorted by position
        private long parentTaskId = 0;          // The task id of this task's parent task
        private int noChildren = 0;             // The number of tasks that have this record set as their parent

        /**
         * This pattern is used for dates that are not year-first. Date-only values get
         * defaultHour:defaultMinute.
         */
        private String dateFormat = "MM/dd/yyyy";
        private int defaultHour = 23;
        private int defaultMinute = 59;

        /* **************************************************************************************** */
        /* Action Methods                                                                           */
        /* **************************************************************************************** */
        
        /** 
         * Deletes the record with the given record ID from the database.
         *
         * @return  the number of rows deleted
         */
        private static int deleteRecord(final Context context, final int recordId) {
     
        	Log.i("TaskManagerTask", 
                "deleting Record: " +
                "(Record ID: " + String.valueOf(recordId) +
                ")");

        	int l_retVal = 0;
        	
        	// An unsaved record (-1) is not sent to the resolver, and 0 is returned.
        	if (recordId > -1) {    
        		// Exists, so delete
        		Uri taskUri = ContentUris.withAppendedId(TASKS_URI, recordId);
        		l_retVal = context.getContentResolver().delete(taskUri, null, null);
        	}
    
        	return l_retVal;
        }

        /**
         * Sets the flag variable to true or false depending on whether the input value is
         * zero or non-zero.  This method is for use when updating the flag value from a 
         * cursor.
         * 
         * @param   flag    the value of the flag column from the database.  A zero value is converted
         *                  to false, a non-zero value is converted to true.
         */
        private void setFlagValue(int flag) {
        	setFlag(flag == 0 ? false : true);
        }
        
        /**
         * Parses the inputDate and returns it in UTC milliseconds.  If the input has no time
         * part, the time is set to the default hour and minute.  Plain numbers are returned
         * as they are.
         *
         * @param   inputDate      a String representation of the date to be returned
         * @return  the date in UTC milliseconds, or 0 if it is blank, "none" or can't be parsed
         */
        private Long parseDate(String inputDate) {

        	Long retVal = 0L;

        	try {
	        	String timeFormat = "";
	        	// The time pattern is picked from the input. Two colons add seconds, one colon
	        	// means hours and minutes only, and an 'M' (from AM or PM) selects the 12-hour
	        	// pattern with a marker. With no colon, the time part stays empty.
	        	if (inputDate.indexOf(':') != -1) {
	        		if (inputDate.indexOf(':') != inputDate.lastIndexOf(':')) {
	        			if (inputDate.indexOf('M') != -1) {
		    				timeFormat = " h:mm:ss a";
		    			} else {
		    				timeFormat = " H:mm:ss";
		    			}   
	        		} else {
	        			if (inputDate.indexOf('M') != -1) {
		    				timeFormat = " h:mm a";
	        			} else {
	        				timeFormat = " H:mm";
	        			}
	        		}
	        	}

    			if (inputDate.equals("") || inputDate.equals("none")) {
    				// nothing to be done, just return 0L
    			} else if (inputDate.matches("[0-9]{4}/[0-9]*/[0-9]*.*")) {
    				// yyyy/MM/dd date format
	    			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd" + timeFormat);
	    			Date myDate = df.parse(inputDate);
	    			// Only set hours and minutes if there are no hours and minutes
	    			if (timeFormat.equals("")) {
	    				myDate.setHours(defaultHour);
	    				myDate.setMinutes(defaultMinute);
	    			}
		        	if (myDate!=null) {
		        		retVal = myDate.getTime();
		        	}
    			} else if (inputDate.matches("[0-9]{4}-[0-9]*-[0-9]*.*")) {
    				// (ISO) date format
	    			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd" + timeFormat);
	    			Date myDate = df.parse(inputDate);
	    			// Only set hours and minutes if there are no hours and minutes
	    			if (timeFormat.equals("")) {
	    				myDate.setHours(defaultHour);
	    				myDate.setMinutes(defaultMinute);
	    			}
		        	if (myDate!=null) {
		        		retVal = myDate.getTime();
		        	}
           		} else if ((inputDate.contains("/"))
           				|| (inputDate.contains("-"))
           				|| (inputDate.contains("."))) {
       				// Configured date format
	    			SimpleDateFormat df = new SimpleDateFormat(dateFormat + timeFormat);
	    			Date myDate = df.parse(inputDate);
	    			// Only set hours and minutes if there are no hours and minutes
	    			if (timeFormat.equals("")) {
	    				myDate.setHours(defaultHour);
	    				myDate.setMinutes(defaultMinute);
	    			}
		        	if (myDate!=null) {
		        		retVal = myDate.getTime();
		        	}        			
        		} else {
    				retVal = Long.valueOf(inputDate);
        		} 
    		} catch (Exception e) {
    			Log.e("TaskManagerTask", "Error converting date to milliseconds: " + e);
    		}
        	
         	return retVal;
        }

        private void ensureTaskId() {
        	if (taskId < 1) {
        		// The offset keeps the generated id smaller than the raw clock value. A clock
        		// value of 1700000000000 gives 500000000000.
        		taskId = System.currentTimeMillis() - 1200000000000L;
        	}
        }

        
/* **************************************************************** */
/*                      PUBLIC API Methods                          */
/* **************************************************************** */

    	/** 
    	 * Deletes the current record from the database.
    	 *
    	 * @param  context	the current context
    	 * @return  the number of rows deleted
    	 */
    	public int delete(final Context context) {
    		int l_retVal = deleteRecord(context, recordId);
 
    		// Mark the object as unsaved if the record was deleted
    		if (l_retVal > 0) {
    			recordId = -1;
    		}
    		
    		return l_retVal;
    	}

        /**
         * Loads the task information from the database
         *
         * @param   context     the current context
         * @param   recordId    the recordID of the task in the database
         * @return  the integer recordId of the object if successful, -1 if not successful
         */
        public int load(final Context context,
        				final int recordId) {

        	// If no row matches, or the query returns null, the object stays reset and -1 is
        	// returned.
        	reset();
        	
            Uri taskUri = ContentUris.withAppendedId(TASKS_URI, recordId);
            Cursor record = context.getContentResolver().query(taskUri, PROJECTION, null, null, null);

            if (record != null && record.moveToFirst()) {
            	readCursor(context.getResources(), record);
        	}
            if (record != null) { record.close(); }

            return this.recordId;
        }
 
        /**
         * Reads the task information from the input cursor into the object.
         *
         * @param   resources  the resources object
         * @param   cursorData the cursor containing the task data
         * @return  the integer recordId of the object if successful, -1 if not successful
         */
        public int readCursor(Resources resources, 
        		              Cursor cursorData) {

        	// Ensure record is empty            	
        	reset();

        	// Retrieve the data from the cursor
            if (cursorData != null) {

            	// Any failure while reading a column, such as a column missing from the cursor,
            	// resets the whole record. The method then returns -1, so a half-filled object is
            	// never left behind.
            	try {
            	
	                // The cursor must already be positioned on a row and contain every column
	                // listed in PROJECTION.
	                setRecordId(cursorData.getInt(cursorData.getColumnIndex(TaskColumns._ID)));
	                setTitle(cursorData.getString(cursorData.getColumnIndex(TaskColumns.TITLE)));
	                setDueDateText(cursorData.getString(cursorData.getColumnIndex(TaskColumns.DUE_DATE)));
	                setPriority(cursorData.getInt(cursorData.getColumnIndex(TaskColumns.PRIORITY)));
	                setDescription(cursorData.getString(cursorData.getColumnIndex(TaskColumns.DESCRIPTION)));
	                setCategory(cursorData.getString(cursorData.getColumnIndex(TaskColumns.CATEGORY)));
	                setTags(cursorData.getString(cursorData.getColumnIndex(TaskColumns.TAGS)));
	                setRepeat(cursorData.getString(cursorData.getColumnIndex(TaskColumns.REPEAT)));
	                setAlarmText(cursorData.getString(cursorData.getColumnIndex(TaskColumns.ALARM)));
	                setStartDate(cursorData.getLong(cursorData.getColumnIndex(TaskColumns.START_DATE)));
	                setLocation(cursorData.getString(cursorData.getColumnIndex(TaskColumns.LOCATION)));
	                // Assigned directly rather than through the setters, so that reading status
	                // and percentage causes no side effects before the completion time is applied.
	                status = cursorData.getString(cursorData.getColumnIndex(TaskColumns.STATUS));
	                percentCompleted = cursorData.getDouble(cursorData.getColumnIndex(TaskColumns.PERCENT_COMPLETED));
	                setContacts(cursorData.getString(cursorData.getColumnIndex(TaskColumns.CONTACTS)));
	                setTotalWork(cursorData.getLong(cursorData.getColumnIndex(TaskColumns.TOTAL_WORK)));
	                setActualWork(cursorData.getLong(cursorData.getColumnIndex(TaskColumns.ACTUAL_WORK)));
	                
	                
	                // HAS TO COME AFTER THE STATUS READ!!!
	                setCompleted(resources, cursorData.getLong(cursorData.getColumnIndex(TaskColumns.COMPLETED)));
	                // This is set only after setCompleted, so the value just read is stored as it
	                // is. Every later non-zero setCompleted call on this object then keeps it.
	                completedFallback = completed;
	
	                setTaskId(cursorData.getLong(cursorData.getColumnIndex(TaskColumns.TASK_ID)));
	                setContext(cursorData.getString(cursorData.getColumnIndex(TaskColumns.CONTEXT)));
	                setGoal(cursorData.getString(cursorData.getColumnIndex(TaskColumns.GOAL)));
	                setFlagValue(cursorData.getInt(cursorData.getColumnIndex(TaskColumns.FLAG)));
	                setSortOrder(cursorData.getInt(cursorData.getColumnIndex(TaskColumns.SORT_ORDER)));
	                setParentTaskId(cursorData.getLong(cursorData.getColumnIndex(TaskColumns.PARENT_TASK_ID)));
	                setNoChildren(cursorData.getInt(cursorData.getColumnIndex(TaskColumns.NO_CHILDREN)));
	                created = cursorData.getLong(cursorData.getColumnIndex(TaskColumns.CREATED));
	                modified = cursorData.getLong(cursorData.getColumnIndex(TaskColumns.MODIFIED));


            	} catch (Exception e) {
    				Log.e("TaskManagerTask", "Error reading cursor data:" + e);
    				reset();
            	}

            }

            return this.recordId;
        }

        /** 
         * Fills this record from the given Ralvizo task, including the extra values held in
         * the task's meta data.  The record is not saved.
         *
         * @param   context     the current context
         * @param   task        the task to be imported
         */
        public void fillFromTask(Context context, RalvizoTask task) {
                
                setTitle(task.getTitle());
                
                if (task.getDueTime() != 0L) {
                	// Ralvizo times are in seconds, so they are scaled to milliseconds. The
                	// default zone's offset at that instant is then subtracted, so midnight UTC of
                	// a day becomes midnight of that day in local time. Example in UTC+2: 00:00
                	// UTC minus 7200000 ms gives 22:00 UTC of the previous day, which is 00:00
                	// local. A due time takes precedence over a due date.
                	setDueDate((task.getDueTime()*1000L) - (TimeZone.getDefault().getOffset(task.getDueTime()*1000L)));
                } else if (task.getDueDate() != 0L) {
                	setDueDate((task.getDueDate()*1000L) - (TimeZone.getDefault().getOffset(task.getDueDate()*1000L)));
                } else {
                        setDueDate(0L);
                }
                
                setPriorityLevel(task.getPriority());
                setDescription(task.getNote());

                // A zero completion is passed on unchanged, so it clears the completion even when
                // completedFallback is set.
                if (task.getCompleted() == 0L) {
                	setCompleted(context.getResources(), 0L);
                } else {
                	setCompleted(context.getResources(), (task.getCompleted()*1000L) - (TimeZone.getDefault().getOffset(task.getCompleted()*1000L)));
                }
                
                setTags(task.getTag());

                // A start time takes precedence over a start date. When neither is set, the start
                // date stays 0.
                Long startDate = 0L;
                if (task.getStartTime() != 0L) {
                	startDate = (task.getStartTime()*1000L) - (TimeZone.getDefault().getOffset(task.getStartTime()*1000L));
                } else if (task.getStartDate() != 0L) {
                		startDate = (task.getStartDate()*1000L) - (TimeZone.getDefault().getOffset(task.getStartDate()*1000L));
                } 
                setStartDate(startDate);
                
                // Folder, context, goal and location arrive as Ralvizo ids and are stored as the
                // names of the matching sync records.
                FolderSyncRecord folder = new FolderSyncRecord();
                folder.syncById(context, task.getFolder());
                setCategory(folder.getName());
                
                ContextSyncRecord context2 = new ContextSyncRecord();
                context2.syncById(context, task.getContext());
                setContext(context2.getName());

                GoalSyncRecord goal = new GoalSyncRecord();
                goal.syncById(context, task.getGoal());
                setGoal(goal.getName());

                LocationSyncRecord location = new LocationSyncRecord();
                location.syncById(context, task.getLocation());
                setLocation(location.getName());
                
                // The Ralvizo parent id is translated to the parent's task id in this database.
                setParentTaskId(SyncRecordUtils.convertRalvizoIdToTMTaskId(context, task.getParent()));
                
                setStatusEnum(task.getStatus());
                setFlag(task.getStar());
                // The Ralvizo length is in minutes and the timer is in seconds; both are stored
                // in milliseconds. For example, 90 minutes gives 5400000.
                setTotalWork((long) (task.getLength() * 60000));
                setActualWork(task.getTimer() * 1000L);

                setSortOrder(task.getOrder());

                // Determine percentage complete (based on total work and actual work)
                if (completed > 0L) {                	
                	// Task completed
                	setPercentCompleted(context.getResources(), 1.0f);
                } else if (actualWork > totalWork) {
                	// Task in progress
                	setPercentCompleted(context.getResources(), 0.99);
                } else if ((totalWork > 0L) && (actualWork > 0L)) {
                	// Task in progress
                	setPercentCompleted(context.getResources(), (double)actualWork / (double)totalWork);
                } else {
                	// Task not complete
                	setPercentCompleted(context.getResources(), 0.0f);
                }

                String meta = task.getMeta();
                String am = null;
                String rm = null;

                if (meta != null) {
	           		// The meta data is a list of KEY=value tokens separated by the literal "*|*".
	           		// The regex brackets escape each character, so "STATUS=X*|*TAGS=a,b" gives two
	           		// tokens. Tokens are applied in order, so a later token overrides an earlier
	           		// value or a value set from the Ralvizo fields.
	           		String[] metaItems = meta.split("[*][\\|][*]");
	           		for (int i = 0; i < metaItems.length; i++) {
	           			
	           			// Each token has its own try, so a malformed number only drops that token
	           			// and the rest are still applied.
	           			try {
	           				
	           				if (metaItems[i].trim().equals("")) {
	           					Log.d("TaskManagerTask", "updateRecord: blank token, just ignore.");
	           				} else if (metaItems[i].startsWith("STATUS=")) {
	           					// Only load the status if Ralvizo didn't have the status set, otherwise
	           					// we go backwards if somebody else has come along and set it in the meantime
		           				if ((task.getStatus() == Status.NONE)
		           					&& (task.getCompleted() == 0L)) {
		           					setStatus(context.getResources(), metaItems[i].replaceFirst("STATUS=", ""));
		           				}
	           				} else if (metaItems[i].startsWith("ALARM=")) {
	           					am = metaItems[i].replaceFirst("ALARM=", "");
	           				} else if (metaItems[i].startsWith("REPEAT=")) {
	           					rm = metaItems[i].replaceFirst("REPEAT=", "");
	           				} else if (metaItems[i].startsWith("CONTACTS=")) {
	           					setContacts(metaItems[i].replaceFirst("CONTACTS=", ""));
	           				} else if (metaItems[i].startsWith("PERCENT_COMPLETED=")) {
	    						setPercentCompleted(context.getResources(), Double.valueOf(metaItems[i].replaceFirst("PERCENT_COMPLETED=", "")));
	           				} else if (metaItems[i].startsWith("PARENT_RALVIZO_ID=")) {
	           					// Only used if the Ralvizo parent field didn't set a parent
	           					if (getParentTaskId() == 0) {
	           						setParentTaskId(SyncRecordUtils.convertRalvizoIdToTMTaskId(context, Long.valueOf(metaItems[i].replaceFirst("PARENT_RALVIZO_ID=", ""))));
	           					} else {
	           						Log.w("TaskManagerTask", "updateRecord: Warning, parent Id not updated from meta data (" + metaItems[i] + ") because it was also passed in the Ralvizo parent field (" + getParentTaskId() + ").");
	           					}
	           				} else if (metaItems[i].startsWith("PARENT_TASKMANAGER_ID=")) {
	           					if (getParentTaskId() == 0) {
	           						setParentTaskId(Long.valueOf(metaItems[i].replaceFirst("PARENT_TASKMANAGER_ID=", "")));
	           					} else {
	           						Log.w("TaskManagerTask", "updateRecord: Warning, parent Id not updated from meta data (" + metaItems[i] + ") because it was also passed in the Ralvizo parent field (" + getParentTaskId() + ").");
	           					}
	           				} else if (metaItems[i].startsWith("COMPLETED_TIME=")) {
	           					// Only update the completion time if it was within 12 hours of what the completed field
	           					// was set to.
	           					
	           					Long completedTimeInMilliseconds = Long.valueOf(metaItems[i].replaceFirst("COMPLETED_TIME=", ""));
	           					// 43200000 ms is 12 hours. The exact time in the meta data is used
	           					// only when it lies within 12 hours of the completion already set.
	           					// This keeps the meta time from moving a completion that Ralvizo
	           					// has since changed.
	           					if (Math.abs(getCompleted() - completedTimeInMilliseconds) < 43200000) {
	           						setCompleted(context.getResources(), Long.valueOf(completedTimeInMilliseconds));
	           					}
	           				} else if (metaItems[i].startsWith("LOCATION=")) {
	           					setLocation(metaItems[i].replaceFirst("LOCATION=", ""));
	           				} else if (metaItems[i].startsWith("TITLE=")) {
	           					setTitle(metaItems[i].replaceFirst("TITLE=", ""));
	           				} else if (metaItems[i].startsWith("DUE_DATE=")) {
	           					setDueDate(Long.valueOf(metaItems[i].replaceFirst("DUE_DATE=", "")));
	           				} else if (metaItems[i].startsWith("PRIORITY=")) {
	           					setPriority(Integer.valueOf(metaItems[i].replaceFirst("PRIORITY=", "")).intValue());
	           				} else if (metaItems[i].startsWith("DESCRIPTION=")) {
	           					setDescription(metaItems[i].replaceFirst("DESCRIPTION=", ""));
	           				} else if (metaItems[i].startsWith("COMPLETED=")) {
	           					setCompleted(context.getResources(), Long.valueOf(metaItems[i].replaceFirst("COMPLETED=", "")));
	           				} else if (metaItems[i].startsWith("CATEGORY=")) {
	           					setCategory(metaItems[i].replaceFirst("CATEGORY=", ""));
	           				} else if (metaItems[i].startsWith("TAGS=")) {
	           					setTags(metaItems[i].replaceFirst("TAGS=", ""));
	           				} else if (metaItems[i].startsWith("START_DATE=")) {
	           					setStartDate(Long.valueOf(metaItems[i].replaceFirst("START_DATE=", "")));
	           				} else if (metaItems[i].startsWith("TOTAL_WORK=")) {
	           					setTotalWork(Long.valueOf(metaItems[i].replaceFirst("TOTAL_WORK=", "")));
	           				} else if (metaItems[i].startsWith("ACTUAL_WORK=")) {
	           					setActualWork(Long.valueOf(metaItems[i].replaceFirst("ACTUAL_WORK=", "")));
	           				} else {
	           					Log.e("TaskManagerTask", "updateRecord: Unknown token(" + metaItems[i] + ")!");
	           				}
	           			} catch (Exception e) {
	           				Log.e("TaskManagerTask", "updateRecord: Error reading token(" + metaItems[i] + "): " + e);
	           			}
	           		}

                }
                
                // Alarm and repeat are built after the loop because their detailed forms come from
                // the ALARM= and REPEAT= tokens. am and rm stay null when those tokens are absent.
                setAlarm(new AlarmSettings(task.getReminder(), am));
                setRepeat(

            		new RepeatingTaskSettingsConverter(
        				task.getRepeatFrom(),   // Where the repeat is calculated from
        				task.getRepeat(),        // The Ralvizo repeating task representation
        				rm)                   // The more detailed meta data representation
        			.toStorageString());
        }
   
        /* **************************************************************** */
        /* The set methods below do not update the database, they simply    */
        /* create a class in memory that represents the task you want to    */
        /* save.  To save it to the database call save()                    */
        /* **************************************************************** */

        public void setPercentCompleted(Resources resources, double percentCompleted) {
       	
        	// Status, percentage and completion date are kept consistent here, in setStatus and in
        	// setCompleted. These setters call each other but settle after one round, because each
        	// call only changes a value that is not already in its target state.
        	if (percentCompleted <= 0.0) {
                this.percentCompleted = 0.0f;
               	
            	// A completed task with no progress goes back to not started
            	if (status.equals(resources.getString(R.string.imp_vlu_sts_3))) {
            		setStatus(resources, resources.getString(R.string.imp_vlu_sts_1));
            	}
           		
        	} else if (percentCompleted >= 1.0) {
                this.percentCompleted = 1.0f;

            	setStatus(resources, resources.getString(R.string.imp_vlu_sts_3));

        	} else {
                this.percentCompleted = percentCompleted;
             
            	// A fraction strictly between 0 and 1 moves a blank, not-started or completed
            	// status to in progress. Any other status, such as waiting, is left as it is.
            	if ((status.equals(""))
            		|| (status.equals(resources.getString(R.string.imp_vlu_sts_1)))
            		|| (status.equals(resources.getString(R.string.imp_vlu_sts_3)))) {
            		setStatus(resources, resources.getString(R.string.imp_vlu_sts_2));
            	}
        	}
        }
   
        public void setCompleted(Resources resources, Long completed) {

        	// Set the completed field, use the fallback if both the incoming value and the fallback are set
        	this.completed = ((completed > 0L) && (completedFallback > 0L))
        				? completedFallback
        				: completed;

        	// Set the status related fields
        	if (completed == 0L) {
        		// Check whether the task should be listed as in progress or not if has been uncompleted,
        		// only reset the status if it is set to completed
        		
        		if (status.equals("Completed")) {
        			setStatus(resources, resources.getString((percentCompleted > 0.0) ? R.string.imp_vlu_sts_2 : R.string.imp_vlu_sts_1));
        		}
        		if (percentCompleted == 1.0) {
        				// 100% complete, so just set to 99% to keep it showing in the task lists
        				setPercentCompleted(resources, 0.99);
        		}
                
        	} else {
        		// No need to check validity of status, just set it to completed
            	setStatus(resources, resources.getString(R.string.imp_vlu_sts_3));
            }
        }
   
        public void setStatus(Resources resources, String inputStatus) {
        	
        	// A blank or null status is derived from the percentage: above zero means in progress,
        	// otherwise not started.
        	if ((inputStatus == null)
        		||(inputStatus.equals(""))) { // Status value is blank
        		
        		if (percentCompleted > 0.0) {
            		// status should be "in progress" at this stage
        			inputStatus = resources.getString(R.string.imp_vlu_sts_2);
                    
                } else {
                	// Status value is blank and percent is zero so assume "not started"
                	inputStatus = resources.getString(R.string.imp_vlu_sts_1);
                }
               
        	}
    		this.status = inputStatus;
       
        	// Not started forces 0% and clears the completion date. Completed forces 100% and
        	// stamps the current time if no completion date is set. In progress at exactly 100%
        	// drops to 99% and clears the completion date.
        	if (status.equals(resources.getString(R.string.imp_vlu_sts_1))) {
            	// "not started" status, so force percentage to 0% if it is not already there and the completed to zero
            	if (Double.compare(percentCompleted, 0.0f) != 0) {
            		percentCompleted = 0.0f;
            	}
            	if (completed > 0L) {
            		setCompleted(resources, 0L);
            	}
        	} else if (status.equals(resources.getString(R.string.imp_vlu_sts_3))) {
            	// "completed" status, so force the percentage to 100% if it is not already there
            	if (Double.compare(percentCompleted, 1.0f) != 0) {
            		percentCompleted = 1.0f;
            	}
            	// Set the completed date if it is not set yet
            	if (completed == 0L) {
            		setCompleted(resources, System.currentTimeMillis());
            	}
          
        	} else if ((status.equals(resources.getString(R.string.imp_vlu_sts_2)))
                       && (Double.compare(percentCompleted, 1.0f) == 0) ) {
            	// "in progress" status, when the percentage was 100%, so set the percentage to 99%
            	// and reset the completed date
            	percentCompleted = 0.99;
            	if (completed > 0L) {
            		setCompleted(resources, 0L);
            	}
        	}
        }
   
        public void setAlarm(AlarmSettings inputAlarm) {
        	alarm = inputAlarm;
        }

        /**
         * Maps the Ralvizo priority value (-1 to 3) to the task manager priority (5 to 1).
         */
        public void setPriorityLevel(Priority priority) {
          // Ralvizo priority -1, 0, 2 and 3 map to 5, 4, 2 and 1. Value 1, and any value not
          // listed, maps to 3.
          switch (priority.getValue()) {
          case -1: this.priority = 5; break;
          case 0:  this.priority = 4; break;
          case 2:  this.priority = 2; break;
          case 3:  this.priority = 1; break;
          default: this.priority = 3;
          }
        }
   
        /**
         * This stores the enum's string directly, without the percentage and completion
         * adjustments that setStatus applies.
         */
        public void setStatusEnum(Status status) {
        	this.status = status.toString();
        }
   
        public void setDueDate(Long dueDate) {
        	// Convert the due date to a UTC milliseconds value at the beginning of the minute
        	dueDate /= 1L*1000*60;
        	dueDate *= 1L*1000*60;
        	this.dueDate = dueDate;
        }

        public void setAlarmText(String alarm) {
        	if (this.alarm == null) {
        		this.alarm = new AlarmSettings();
        	}
        	this.alarm.restore(alarm);
        }
 
        public void setFlag(boolean flag) {
        	this.flag = flag;
        }
   
   
        /**
         * Saves the task record to the database
         *
         * @return  the record ID if successful, -1 if not successful
         */
        public int save(final Context context) {

        	ContentValues values = new ContentValues();
            long now = System.currentTimeMillis();
                        
            values.put(TaskColumns.TITLE, title);
            // A zero due or start date is written as the text "none". parseDate maps "none" back
            // to 0 when the due date is read again.
            if (dueDate == 0L) { values.put(TaskColumns.DUE_DATE, "none"); } else { values.put(TaskColumns.DUE_DATE, dueDate); }
            values.put(TaskColumns.PRIORITY, priority);
            values.put(TaskColumns.DESCRIPTION, description);
            values.put(TaskColumns.COMPLETED, completed);
            values.put(TaskColumns.CATEGORY, category);
            values.put(TaskColumns.TAGS, tags);
            values.put(TaskColumns.REPEAT, getRepeat());
            values.put(TaskColumns.ALARM, ((alarm!=null)?alarm.encode():""));
            if (startDate == 0L) { values.put(TaskColumns.START_DATE, "none"); } else { values.put(TaskColumns.START_DATE, startDate); }
            values.put(TaskColumns.LOCATION, location);
            values.put(TaskColumns.STATUS, status);
            values.put(TaskColumns.CONTACTS, contacts);
            values.put(TaskColumns.TOTAL_WORK, totalWork);
            values.put(TaskColumns.ACTUAL_WORK, actualWork);
            
            // Every saved row gets a task id. A missing one is generated just before it is
            // written.
            ensureTaskId();
            values.put(TaskColumns.TASK_ID, getTaskId());
            values.put(TaskColumns.CONTEXT, getContext());
            values.put(TaskColumns.GOAL, goal);
            // The boolean is written as a flag. On reading, setFlagValue turns any non-zero value
            // into true.
            values.put(TaskColumns.FLAG, flag);
            values.put(TaskColumns.SORT_ORDER, sortOrder);
            values.put(TaskColumns.PARENT_TASK_ID, parentTaskId);
            values.put(TaskColumns.NO_CHILDREN, noChildren);
            values.put(TaskColumns.PERCENT_COMPLETED, percentCompleted);

            // MODIFIED is written on every save, for inserts and updates alike.
            values.put(TaskColumns.MODIFIED, (Long)now);
            
            try {
            	Uri taskUri = null;
               
            	// A recordId of -1 means the object was never saved, so it is inserted. CREATED is
            	// written only on insert; updates leave the stored value as it is.
            	if (recordId == -1) {
            		// New record, so set the created value as well and insert it into the database
            		values.put(TaskColumns.CREATED, (Long)now);
            		taskUri = context.getContentResolver().insert(TaskColumns.CONTENT_URI, values);
            		if (taskUri != null) {
            			recordId = Integer.parseInt(taskUri.getPathSegments().get(1));
            			created = now;
            		}
            	} else {
            		// Modify existing record in database
            		taskUri = ContentUris.withAppendedId(TASKS_URI, recordId);
            		context.getContentResolver().update(taskUri, values, null, null);    
            	}
            } catch (Exception e) {
            	Log.e("TaskManagerTask", "saveRecord: Error " + (recordId == -1 ? "creating new" : "updating") + " record:" + e);
            	return -1;
            }

            Log.i("TaskManagerTask", 
                  "saveRecord: " +
                  "(Task Manager Record ID: " + String.valueOf(recordId) +
                  ")");

            // The in-memory modified time is changed only once a positive record id is known.
            if (recordId > 0) {
                // Change the modified date to match the record
                modified = now;
            }
            
            return recordId;

        }
   
        /* **************************************************************** */
        /* The get/set methods below are for the class attributes that      */
        /* are saved to the database                                        */
        /* **************************************************************** */

        public AlarmSettings getAlarm() {
			return alarm;
		}

        public void setPriority(int priority) {
          this.priority = priority;
        }

        public void setParentTaskId(long parentTaskId) {
          this.parentTaskId = parentTaskId;
        }

        public void setStartDate(Long startDate) {
          this.startDate = ((startDate==null) ? 0L : startDate);
        }

        public void setCategory(String category) {
          this.category = category;
        }

        public String getCategory() {
			return category;
		}
  
        public void setRecordId(int recordId) {
          this.recordId = recordId;
        }

        public void setTaskId(long taskId) {
          this.taskId = taskId;
          // Any id below 1, such as the 0 of a row that was never assigned one, is replaced at
          // once by a generated id. That id is only written to the database on the next save.
          ensureTaskId();
        }

        public void setContacts(String contacts) {
          this.contacts = ((contacts==null) ? "" : contacts);
        }

        public long getCompleted() {
			return completed;
		}

        public void setSortOrder(int sortOrder) {
          this.sortOrder = sortOrder;
        }

        public void setContext(String context) {
          this.context = ((context==null) ? "" : context);
        }

        public void setTotalWork(long totalWork) {
          this.totalWork = totalWork;
        }

        public String getContacts() {
			return contacts;
		}

        public void setRepeat(String repeat) {
        	this.repeat = repeat;
        }

        public String getContext() {
			return context;
		}

        public void setDescription(String description) {
        	this.description = description;
        }

        public long getCreated() {
			return created;
		}

        public void setDueDateText(String dueDate) {
        	setDueDate(parseDate(dueDate));
        }

        public String getRepeat() {
			return repeat;
		}

        public void setGoal(String goal) {
          this.goal = ((goal==null) ? "" : goal);
        }

        public String getDescription() {
			return description;
		}

        public void setLocation(String location) {
          this.location = ((location==null) ? "" : location);
        }

        public Long getDueDate() {
			return dueDate;
		}

        public void setTags(String tags) {
          this.tags = tags;
        }

        public void setTitle(String title) {
        	this.title = title;
        }
   
        public boolean isFlag() {
			return flag;
		}

        public String getGoal() {
			return goal;
		}

        public String getLocation() {
			return location;
		}

        public long getModified() {
			return modified;
		}

        public long getParentTaskId() {
			return parentTaskId;
		}

        public double getPercentCompleted() {
			return percentCompleted;
		}

        public int getPriority() {
			return priority;
		}

        public int getRecordId() {
			return recordId;
		}

        public Long getStartDate() {
			return startDate;
		}

        public String getStatus() {
			return status;
		}

        public String getTags() {
			return tags;
		}

        public long getTaskId() {
			return taskId;
		}

        public String getTitle() {
                return title;
        }
 
        public long getTotalWork() {
			return totalWork;
		}

        public long getActualWork() {
			return actualWork;
		}
  
        public void setNoChildren(int noChildren) {
          this.noChildren = noChildren;
        }

        public void setActualWork(long actualWork) {
          this.actualWork = actualWork;
        }
   
        /**
         * This restores the defaults of an unsaved record. The existing AlarmSettings object is
         * reset rather than replaced, and completedFallback is cleared so the next read stores its
         * completion time as it is.
         */
        public void reset () {

        	recordId = -1;
                
            taskId 			= 0;
            title = 		"";
            dueDate = 		0L;
            priority = 		0;
            description = 	"";
            completed = 	0L;
            category = 		"";
            tags = 			"";
            repeat = 		"";
            alarm.reset();
            created = 		0L;
            modified = 		0L;
            completedFallback = 0L;
            startDate = 	0L;
            location = 		"";
            // This is a literal status string rather than a resource string.
            status = 		"Not Started";
            percentCompleted = 0.0f;
            contacts = 		"";
            totalWork = 	0L;
            actualWork = 	0L;
            context = 		"";
            goal = 			"";
            flag = 			false;
            sortOrder = 	0;
            parentTaskId = 	0;
            noChildren = 			0;
        	
        }

}
