/*
 * Drives a folder SyncEngine against the stub task manager provider and an in-memory map that
 * stands in for the server. Category names found in local tasks are pushed by name, and the server
 * list is merged into the folder cache, dropping rows the server lacks. Errors from a push either
 * stop the push or mark the sync as failed. SyncRecordUtils tests check how sync rows are matched
 * to tasks, and which rows reach the send list. setUp resets static AppConfig sync state so each
 * test starts clean.
 */
package app.sync;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import app.ralvizo.api.exception.ApiException;

import com.galnerex.android.ralvizo.data.FolderSyncRecord;
import com.galnerex.android.ralvizo.data.RalvizoEntity;
import com.galnerex.android.ralvizo.data.RalvizoFolder;
import com.galnerex.android.ralvizo.data.TaskManagerRecord;
import com.galnerex.android.toodledoaddon.FolderContract;
import com.galnerex.android.toodledoaddon.SyncContract;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.taskmanager.TaskManagerProvider;

/** SyncEngine's push, merge and delete, and SyncRecordUtils' matching of records to tasks. */
@RunWith(RobolectricTestRunner.class)
public class SyncEngineTest {

    private final android.content.Context context = RuntimeEnvironment.getApplication();
    /** The server's folders by id. */
    private final Map<Integer, String> remote = new TreeMap<>();
    /**
     * Every name the engine pushes, in order, so tests can see which names were skipped or
     * retried.
     */
    private final List<String> asked = new ArrayList<>();
    /**
     * A nonzero value makes each push throw ApiException with this code.
     */
    private int failWith = 0;
    /**
     * Set once the server list is read, showing whether the merge step ran.
     */
    private boolean fetched = false;

    /**
     * The folder cache is keyed by task category: the list URI yields the distinct categories, and
     * getIdColumn names the category column.
     */
    private final SyncEngine folders = new SyncEngine() {
        @Override protected Uri getContentUri() { return FolderContract.FolderRecord.CONTENT_URI; }
        @Override protected Uri getListUri() { return TaskManagerRecord.DISTINCT_TASKS_URI; }
        @Override protected String getIdColumn() { return "category"; }
        @Override protected String getTimestampColumn() { return "modified"; }
        @Override protected RalvizoEntity createItem() { return new FolderSyncRecord(); }
        @Override protected void notifyChanged(android.content.Context context) { }

        @Override
        protected List<?> fetchItemsByName(String name) throws ApiException {
            asked.add(name);
            if (failWith != 0) {
                throw new ApiException(failWith, "refused");
            }
            // The new id is 100 plus the current count. For example, with {7: Home} stored,
            // pushing Work gives 101; after sorting, [7, 101] is returned and subList(1, 2) yields
            // Work. This relies on the new id sorting last.
            int id = 100 + remote.size();
            remote.put(id, name);
            return fetchRemoteItems().subList(remote.size() - 1, remote.size());
        }

        @Override
        protected List<?> fetchRemoteItems() {
            fetched = true;
            List<RalvizoFolder> list = new ArrayList<>();
            for (Map.Entry<Integer, String> entry : remote.entrySet()) {
                RalvizoFolder folder = new RalvizoFolder();
                folder.setId(entry.getKey());
                folder.setName(entry.getValue());
                list.add(folder);
            }
            return list;
        }
    };

    @Before
    public void setUp() {
        // The provider must be registered before the engine or any record touches the task URIs.
        Robolectric.setupContentProvider(TaskManagerProvider.class, TaskManagerRecord.AUTHORITY);
        folders.setParentId("u1");
        // lastSyncSeconds and the sync-failed flag are static and would otherwise carry over from
        // earlier tests.
        AppConfig.lastSyncSeconds = 0;
        AppConfig.clearSyncFailed();
    }

    /**
     * task_id, created and modified all take the same value, so the send-list test can match on
     * creation time.
     */
    private void localTask(String title, String category, long created) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("category", category);
        values.put("task_id", created);
        values.put("created", created);
        values.put("modified", created);
        context.getContentResolver().insert(TaskManagerRecord.TASKS_URI, values);
    }

    /**
     * Column 4 (the server id) maps to column 3 (the name). Every row must carry the parent id set
     * in setUp.
     */
    private Map<Integer, String> cached() {
        Map<Integer, String> cache = new TreeMap<>();
        try (Cursor c = context.getContentResolver().query(FolderContract.FolderRecord.CONTENT_URI, FolderContract.columns, null, null, null)) {
            while (c.moveToNext()) {
                assertEquals("u1", c.getString(5));
                cache.put(c.getInt(4), c.getString(3));
            }
        }
        return cache;
    }

    @Test
    public void syncPushesNewNamesMergesAndDropsStaleRows() throws Exception {
        localTask("a", "Work", 1);
        // A blank category is never pushed, so only "Work" is asked for.
        localTask("b", " ", 2);
        remote.put(7, "Home");
        FolderSyncRecord stale = new FolderSyncRecord();
        stale.setName("Gone");
        stale.setRalvizoId(3);
        // A cached row that the server lacks is removed by the merge.
        stale.syncAll(context);
        folders.sync(context);
        assertEquals(List.of("Work"), asked);
        assertEquals(Map.of(7, "Home", 101, "Work"), cached());

        remote.put(7, "House");
        // Work is already cached by name, so it is not pushed again; the rename of id 7 is merged
        // into the cache.
        folders.sync(context);
        assertEquals(List.of("Work"), asked);
        assertEquals(Map.of(7, "House", 101, "Work"), cached());
        assertFalse(AppConfig.isSyncFailed());
    }

    @Test
    public void noMergeWhenNothingChangedSinceTheLastSync() throws Exception {
        // With the global time at 200 and the engine's last sync at 150, the merge is skipped. At
        // 250 the server list is read.
        AppConfig.lastSyncSeconds = 200;
        folders.setLastSyncTime(150);
        folders.sync(context);
        assertFalse(fetched);
        folders.setLastSyncTime(250);
        folders.sync(context);
        assertTrue(fetched);
    }

    @Test
    public void pushErrorsStopOrCount() throws Exception {
        localTask("a", "Work", 1);
        localTask("b", "Home", 2);
        AppConfig.lastSyncSeconds = 200;
        folders.setLastSyncTime(150);
        // Code 2 ends the push after the first name (Home) and does not count as a failed sync.
        failWith = 2;
        folders.sync(context);
        assertEquals(List.of("Home"), asked);
        assertFalse(AppConfig.isSyncFailed());

        // Code 5 counts as a failed upload and forces the merge that the last sync time skips.
        failWith = 5;
        // Code 5 moves on to the next name, so both names are asked for.
        folders.sync(context);
        assertEquals(List.of("Home", "Home", "Work"), asked);
        assertTrue(fetched);
        assertTrue(AppConfig.isSyncFailed());
    }

    @Test
    public void syncRecordsMatchTasksByRecordIdCreationAndTaskId() {
        // The first call for task 500 returns 1; later calls for the same task id return 2.
        assertEquals(1, SyncRecordUtils.updateSyncRecord(context, 500, 4, 1000, 1100));
        assertEquals(2, SyncRecordUtils.updateSyncRecord(context, 500, 4, 1000, 1200));
        // Another creation time under the same record id is another task: the task id still finds it.
        assertEquals(2, SyncRecordUtils.updateSyncRecord(context, 500, 4, 2000, 1300));
        // Record id 4 alone does not match: task 600 gets 1, as a first sighting does.
        assertEquals(1, SyncRecordUtils.updateSyncRecord(context, 600, 4, 3000, 1300));

        ContentValues values = new ContentValues();
        values.put("ralvizo_id", 9001);
        // The server id is written straight into the row so that both lookups have something to
        // find.
        context.getContentResolver().update(SyncContract.SyncRecord.contentUri, values, "tasklist_task_id=500", null);
        assertEquals(9001, SyncRecordUtils.convertTMTaskIdToRalvizoId(context, 500));
        assertEquals(500, SyncRecordUtils.convertRalvizoIdToTMTaskId(context, 9001));
        // Unknown ids in either direction map to 0.
        assertEquals(0, SyncRecordUtils.convertRalvizoIdToTMTaskId(context, 1));
        assertEquals(0, SyncRecordUtils.convertTMTaskIdToRalvizoId(context, 0));
    }

    @Test
    public void sendListHoldsRecordsWhoseTaskStillMatches() {
        localTask("kept", "", 1000);
        localTask("recreated", "", 2000);
        SyncRecordUtils.updateSyncRecord(context, 1000, 1, 1000, 1000);
        // This record's creation time (1999) differs from the task's (2000), so the row is left
        // out as belonging to another task.
        SyncRecordUtils.updateSyncRecord(context, 2000, 2, 1999, 2000);
        // No local task has id 3000, so this row is dropped too.
        SyncRecordUtils.updateSyncRecord(context, 3000, 3, 3000, 3000);
        try (Cursor c = context.getContentResolver().query(SyncContract.SyncRecord.contentUri, SyncContract.columns, null, null, "_id")) {
            List<SyncRecordUtils.SyncRecord> list = SyncRecordUtils.buildSendList(context, c);
            // Only the row whose task still exists with the same creation time remains. Its title
            // is taken from the task and its record id from the row.
            assertEquals(1, list.size());
            assertEquals("kept", list.get(0).title);
            assertEquals(1, list.get(0).recordId);
        }
    }
}
