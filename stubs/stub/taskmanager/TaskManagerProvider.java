/*
 * Stand-in for the task manager app's content provider (another app, not to be had here): the
 * tasks table behind com.galnerex.provider.taskmanager, on SQLite. Its URIs are tasks, tasks/#
 * and distinct_tasks, which lists the distinct values of the one column asked for. A test that
 * needs the task manager registers it, as installing the app would.
 */
package stub.taskmanager;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.galnerex.android.ralvizo.data.TaskManagerRecord;

/**
 * Every read and write goes to one SQLite table, tasks, which is created the first time the
 * database is opened. Query, update and delete pass their selection through where, which for a
 * tasks/# URI puts an _id test on the parsed row id first and joins any caller selection after AND
 * in parentheses. The distinct_tasks URI only switches the query builder to SELECT DISTINCT over
 * the same table.
 */
public class TaskManagerProvider extends ContentProvider {

    private static final int TASKS = 1;
    private static final int TASK = 2;
    private static final int DISTINCT = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(TaskManagerRecord.AUTHORITY, "tasks", TASKS);
        MATCHER.addURI(TaskManagerRecord.AUTHORITY, "tasks/#", TASK);
        MATCHER.addURI(TaskManagerRecord.AUTHORITY, "distinct_tasks", DISTINCT);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "taskmanager.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE tasks (_id INTEGER PRIMARY KEY, task_id INTEGER, title TEXT, due_date,"
                        + " priority INTEGER, description TEXT, completed INTEGER, category TEXT, tags TEXT, repeat TEXT,"
                        + " alarm TEXT, created INTEGER, modified INTEGER, start_date, location TEXT, status TEXT,"
                        + " percent_completed REAL, contacts TEXT, total_work INTEGER, actual_work INTEGER, context TEXT,"
                        + " goal TEXT, flag INTEGER, sort_order INTEGER, parent_task_id INTEGER, no_children INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private String where(Uri uri, String selection) {
        if (MATCHER.match(uri) != TASK) {
            return selection;
        }
        return "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (MATCHER.match(uri) == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("tasks");
        qb.setDistinct(MATCHER.match(uri) == DISTINCT);
        Cursor c = qb.query(helper.getReadableDatabase(), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != TASKS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long id = helper.getWritableDatabase().insert("tasks", null, values);
        return id < 0 ? null : ContentUris.withAppendedId(TaskManagerRecord.TASKS_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update("tasks", values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete("tasks", where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return MATCHER.match(uri) == TASK ? "vnd.android.cursor.item/task" : "vnd.android.cursor.dir/task";
    }
}
