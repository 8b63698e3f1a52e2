/*
 * Exercises the add-on's content providers through the test host's ContentResolver under
 * Robolectric, checking their rows, column defaults, MIME types and refused URIs. One test walks a
 * sync record through insert, query, update, type lookup and delete; another does the same for the
 * folder, context, goal and location providers. Two tests plant an old ralvizo_sync.db before
 * anything opens it and check which schema version survives the upgrade. One more saves records
 * through the data classes and finds them again by id and by name; throughout, -1 stands for a
 * record that was not found.
 */
package com.galnerex.android.toodledoaddon;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.galnerex.android.ralvizo.data.ContextSyncRecord;
import com.galnerex.android.ralvizo.data.FolderSyncRecord;
import com.galnerex.android.ralvizo.data.GoalSyncRecord;
import com.galnerex.android.ralvizo.data.LocationSyncRecord;
import com.galnerex.android.ralvizo.data.RalvizoEntity;
import com.galnerex.android.ralvizo.data.SyncRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sync record provider and the four cache providers, as the manifest registers them. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    /**
     * JUnit makes a new ProvidersTest for each test method, so each test gets its own resolver
     * from the host context.
     */
    private final ContentResolver resolver = Hosts.context().getContentResolver();

    /**
     * Passes only when the call throws IllegalArgumentException. A call that returns normally
     * fails the test with "accepted", whatever it returned. Any other exception escapes and errors
     * the test.
     */
    private static void assertRefused(Runnable call) {
        try {
            call.run();
            fail("accepted");
        } catch (IllegalArgumentException expected) {
            // Unknown URIs are refused.
        }
    }

    /**
     * Reads one column of the first matching row as a string, or gives null when no row matches;
     * try-with-resources closes the cursor either way. Numbers come back as their text, which is
     * why the checks compare with "77" and "0". A null cursor would throw NullPointerException
     * here, so every URI the tests query must yield a cursor.
     */
    private String value(Uri uri, String column) {
        try (Cursor c = resolver.query(uri, new String[]{column}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void syncRecordProviderServesRecords() {
        Uri records = SyncContract.SyncRecord.contentUri;
        ContentValues values = new ContentValues();
        values.put("ralvizo_id", 77);
        Uri row = resolver.insert(records, values);
        // The row URI must be the table URI with the new row's id appended, so parseId recovers
        // that id from it.
        assertEquals(records.toString() + "/" + ContentUris.parseId(row), row.toString());
        assertEquals("77", value(row, "ralvizo_id"));
        // Columns left out of the insert must come back with their defaults, and created must
        // equal modified right after the insert.
        assertEquals("0", value(row, "tasklist_record_id"));
        assertEquals("", value(row, "ralvizo_user_id"));
        assertEquals(value(row, "created"), value(row, "modified"));

        values.put("ralvizo_id", 78);
        assertEquals(1, resolver.update(row, values, null, null));
        assertEquals("78", value(row, "ralvizo_id"));
        // The selection is applied on top of the row URI: the row now holds 78, so ralvizo_id=1
        // matches nothing and the count is 0.
        assertEquals(0, resolver.update(row, values, "ralvizo_id=?", new String[]{"1"}));
        assertEquals("vnd.android.cursor.dir/vnd.galnerex.ralvizo.sync", resolver.getType(records));
        assertEquals("vnd.android.cursor.item/vnd.galnerex.ralvizo.sync", resolver.getType(row));
        // The delete goes through the table URI with a selection; 78 is the value just written, so
        // exactly one row goes.
        assertEquals(1, resolver.delete(records, "ralvizo_id=78", null));
        // value gives null once no row matches, which shows the row is gone.
        assertNull(value(row, "_id"));

        // Same authority as the sync provider, but a path that none of its patterns match.
        Uri unknown = Uri.parse("content://com.galnerex.provider.ralvizo.sync/other");
        assertRefused(() -> resolver.query(unknown, null, null, null, null));
        // Inserting into a row URI must be refused as well; inserts are accepted only on the table
        // URI.
        assertRefused(() -> resolver.insert(row, values));
        assertRefused(() -> resolver.getType(unknown));
        assertRefused(() -> resolver.delete(unknown, null, null));
    }

    /**
     * Writes a database under the file name the sync provider is expected to open, with one row
     * (tasklist_id 12, ralvizo_id 34) and the given user_version. The first read through
     * SyncRecord then meets an existing file at that version. The database is closed first, so the
     * file is complete when the provider side opens it.
     */
    private static void oldDatabase(int version, String table) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(Hosts.context().getDatabasePath("ralvizo_sync.db"), null);
        db.execSQL(table);
        db.execSQL("INSERT INTO SyncTable (tasklist_id, ralvizo_id) VALUES (12, 34)");
        db.setVersion(version);
        db.close();
    }

    /**
     * The old schema keeps the task list id in tasklist_id; test 86 expects its value to come back
     * as taskListRecordId after the upgrade.
     */
    private static final String VERSION_2 = "CREATE TABLE SyncTable (_id INTEGER PRIMARY KEY, tasklist_id INTEGER,"
            + " tasklist_created INTEGER, tasklist_modified INTEGER, tasklist_deleted INTEGER, ralvizo_id INTEGER,"
            + " ralvizo_modified INTEGER, ralvizo_deleted INTEGER, ralvizo_user_id INTEGER, last_sync INTEGER,"
            + " created INTEGER, modified INTEGER)";

    /**
     * Version 2 must be upgraded in place: the planted row is found by ralvizo_id 34, and its
     * tasklist_id of 12 is read back as taskListRecordId.
     */
    @Test
    public void upgradeFromVersion2KeepsTheRows() {
        oldDatabase(2, VERSION_2);
        SyncRecord record = new SyncRecord();
        assertTrue(record.readByRalvizoId(Hosts.context(), 34) > 0);
        assertEquals(12, record.taskListRecordId);
    }

    /**
     * The same table stamped as version 1 is not carried over: after the upgrade no row has
     * ralvizo_id 34, so the read gives -1.
     */
    @Test
    public void upgradeFromOtherVersionsStartsAfresh() {
        oldDatabase(1, VERSION_2);
        assertEquals(-1, new SyncRecord().readByRalvizoId(Hosts.context(), 34));
    }

    /**
     * saveRecord and both read methods report the record id, so comparing with sync.recordId shows
     * that the same row was found.
     */
    @Test
    public void recordsAreFoundAgainByIdAndByName() {
        SyncRecord sync = new SyncRecord();
        sync.ralvizoId = 501;
        sync.taskListRecordId = 9;
        assertTrue(sync.saveRecord(Hosts.context()) > 0);
        SyncRecord again = new SyncRecord();
        assertEquals(sync.recordId, again.readByRalvizoId(Hosts.context(), 501));
        assertEquals(sync.recordId, again.readByRecordId(Hosts.context(), sync.recordId));
        assertEquals(9, again.taskListRecordId);

        // Each of the four record kinds goes through the same save and lookups; the ralvizo ids
        // 600 to 603 keep their rows apart.
        RalvizoEntity[] saved = {new FolderSyncRecord(), new ContextSyncRecord(), new GoalSyncRecord(), new LocationSyncRecord()};
        RalvizoEntity[] found = {new FolderSyncRecord(), new ContextSyncRecord(), new GoalSyncRecord(), new LocationSyncRecord()};
        for (int i = 0; i < saved.length; i++) {
            saved[i].setName("Dad's errands " + i);
            saved[i].setRalvizoId(600 + i);
            saved[i].setRalvizoUserId("u1");
            int id = saved[i].syncAll(Hosts.context());
            assertTrue(id > 0);
            assertEquals(id, found[i].syncById(Hosts.context(), 600 + i));
            assertEquals("Dad's errands " + i, found[i].getName());
            // reset clears what syncById loaded, so the ralvizo id checked next can only have come
            // from the name lookup.
            found[i].reset();
            // The lookup ignores case and surrounding spaces: " dad's errands 0 " must find the
            // record saved as "Dad's errands 0". The apostrophe in the name must not break the
            // lookup either.
            assertEquals(id, found[i].syncByName(Hosts.context(), " dad's errands " + i + " "));
            assertEquals(600 + i, found[i].getRalvizoId());
            assertEquals(-1, found[i].syncByName(Hosts.context(), "Missing"));
        }
    }

    /**
     * The four providers share one round trip. columns[i] is read by position: entries 1 and 2
     * must match right after the insert, entry 3 holds the name, and entry 4 must default to "0".
     */
    @Test
    public void cacheProvidersServeTheirTables() {
        Uri[] uris = {FolderContract.FolderRecord.CONTENT_URI, ContextContract.RecordColumns.CONTENT_URI,
                GoalContract.GoalRecord.CONTENT_URI, LocationContract.LocationRecord.contentUri};
        String[][] columns = {FolderContract.columns, ContextContract.columns, GoalContract.columns, LocationContract.columns};
        for (int i = 0; i < uris.length; i++) {
            Uri row = resolver.insert(uris[i], new ContentValues());
            assertEquals(uris[i].toString() + "/" + ContentUris.parseId(row), row.toString());
            // An insert with no values must get the platform's "untitled" string as its name.
            assertEquals(android.content.res.Resources.getSystem().getString(android.R.string.untitled), value(row, columns[i][3]));
            assertEquals("0", value(row, columns[i][4]));
            assertEquals(value(row, columns[i][1]), value(row, columns[i][2]));
            ContentValues values = new ContentValues();
            values.put(columns[i][3], "Home");
            assertEquals(1, resolver.update(row, values, null, null));
            // The name is read back through the table URI. The table holds only this row at that
            // point, so its first row is the one just updated.
            assertEquals("Home", value(uris[i], columns[i][3]));
            // kind is the part of the authority after its last dot; for an authority ending in
            // ".x", both types must end in "ralvizo.x".
            String kind = uris[i].getAuthority().substring(uris[i].getAuthority().lastIndexOf('.') + 1);
            assertEquals("vnd.android.cursor.item/vnd.galnerex.ralvizo." + kind, resolver.getType(row));
            assertEquals("vnd.android.cursor.dir/vnd.galnerex.ralvizo." + kind, resolver.getType(uris[i]));
            // A delete on the whole table with no selection must report exactly the one row
            // inserted above.
            assertEquals(1, resolver.delete(uris[i], null, null));
            // Same authority, but the path "other", which no pattern of that provider matches.
            Uri unknown = uris[i].buildUpon().path("other").build();
            assertRefused(() -> resolver.query(unknown, null, null, null, null));
            assertRefused(() -> resolver.insert(row, new ContentValues()));
        }
    }
}
