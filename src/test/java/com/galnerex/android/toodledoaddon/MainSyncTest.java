/*
 * Runs full two-way syncs between the task manager's content provider and the server account,
 * started from Main's sync button. Each test begins with the server up, the task manager at
 * version 60 and a saved account, so Main logs in at start. Helpers create local tasks, find tasks
 * on either side by title and wait for a sync to end. Lookups take the first task with a given
 * title, so titles within a test must be unique.
 */
package com.galnerex.android.toodledoaddon;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.widget.Button;
import android.widget.TextView;

import com.galnerex.android.ralvizo.data.TaskManagerRecord;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainSyncTest {

    @Before
    public void setUp() throws Exception {
        Hosts.startServer();
        Hosts.installTaskManager(60);
        Hosts.saveAccount(Hosts.EMAIL, Hosts.PASSWORD);
    }

    @After
    public void tearDown() throws Exception {
        Hosts.stopServer();
    }

    private static String log(Main main) {
        return ((TextView) main.findViewById(R.id.tvLogData)).getText().toString();
    }

    private static void sync(Main main) throws Exception {
        main.findViewById(R.id.bSync).performClick();
        // Both conditions must hold before either side is read; trim drops any whitespace after
        // the closing msg350.
        Hosts.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && log(main).trim().endsWith(main.getString(R.string.msg350)));
    }

    /**
     * A parentTaskId of 0 is used for top-level tasks; the returned record gives the id a child
     * task points to.
     */
    private static TaskManagerRecord localTask(String title, String category, long parentTaskId) throws Exception {
        // The task manager's task ids come from the clock: one task a millisecond, as a user adds them.
        Thread.sleep(2);
        TaskManagerRecord record = new TaskManagerRecord();
        record.reset();
        record.setTitle(title);
        record.setCategory(category);
        record.setParentTaskId(parentTaskId);
        record.save(Hosts.context());
        return record;
    }

    private static Map<String, String> serverTask(String title) {
        for (Map<String, String> task : Hosts.account.tasks.values()) {
            if (task.get("title").equals(title)) {
                return task;
            }
        }
        return null;
    }

    private static TaskManagerRecord local(String title) {
        // Reads the first provider row with this exact title into a record, or returns null if
        // there is none; the finally block closes the cursor on every path.
        Cursor c = Hosts.context().getContentResolver().query(TaskManagerRecord.TASKS_URI, TaskManagerRecord.PROJECTION,
                "title=?", new String[]{title}, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            TaskManagerRecord record = new TaskManagerRecord();
            record.readCursor(Hosts.context().getResources(), c);
            return record;
        } finally {
            c.close();
        }
    }

    @Test
    public void savedAccountLogsInAtStart() throws Exception {
        Main main = Hosts.startMain();
        assertEquals(Hosts.account.userId, ((TextView) main.findViewById(R.id.etUserID)).getText().toString());
        assertTrue(((Button) main.findViewById(R.id.bSync)).isEnabled());
        assertTrue(log(main).contains(main.getString(R.string.syn110)));
    }

    @Test
    public void syncKeepsBothSidesLevel() throws Exception {
        // Titles and the category hold quotes, a semicolon, an ampersand, an apostrophe and a
        // non-ASCII letter, all of which must survive the round trip unchanged.
        TaskManagerRecord parent = localTask("Plan \"trip\"; pack & go", "Dad's shed", 0);
        localTask("Book hôtel", "", parent.getTaskId());
        TaskManagerRecord gone = localTask("Local, to delete", "", 0);
        // The map is reused with only the title changed, so both server tasks share one folder id
        // and one context id.
        Map<String, String> values = new HashMap<>();
        values.put("title", "From the web");
        values.put("folder", String.valueOf(Hosts.server.addItem(Hosts.account, "folder", "Home")));
        values.put("context", String.valueOf(Hosts.server.addItem(Hosts.account, "context", "Phone")));
        Hosts.server.storeTask(Hosts.account, values);
        values.put("title", "Web, to delete");
        Hosts.server.storeTask(Hosts.account, values);

        Main main = Hosts.startMain();
        sync(main);
        System.out.println(log(main));

        // After the first sync, the child's server parent is the parent's server id and the local
        // category is a server folder of the same name; the web task comes down with its folder as
        // category and its context as context.
        Map<String, String> up = serverTask("Plan \"trip\"; pack & go");
        assertNotNull(up);
        assertEquals(up.get("id"), serverTask("Book hôtel").get("parent"));
        assertEquals("Dad's shed", Hosts.account.lists.get("folder").get(Integer.valueOf(up.get("folder"))));
        assertEquals("Dad's shed", local("Plan \"trip\"; pack & go").getCategory());
        assertTrue(log(main).contains(main.getString(R.string.acc100)));
        TaskManagerRecord down = local("From the web");
        assertEquals("Home", down.getCategory());
        assertEquals("Phone", down.getContext());

        // Both sides change; the task manager's copy of the web task was synced two minutes ago.
        Thread.sleep(1100);
        TaskManagerRecord edited = local("Plan \"trip\"; pack & go");
        edited.setDescription("Passports");
        edited.save(Hosts.context());
        Hosts.context().getContentResolver().delete(TaskManagerRecord.TASKS_URI, "title=?", new String[]{"Local, to delete"});
        Map<String, String> note = new HashMap<>();
        note.put("note", "Call first");
        Hosts.server.updateTask(Hosts.account, serverTask("From the web"), note);
        TaskManagerRecord old = local("Web, to delete");
        // With the local copy backdated by 120000 ms and its server copy removed, the next sync
        // must delete it locally.
        android.content.ContentValues backdate = new android.content.ContentValues();
        backdate.put("modified", old.getModified() - 120000L);
        Hosts.context().getContentResolver().update(TaskManagerRecord.TASKS_URI, backdate, "title=?", new String[]{"Web, to delete"});
        Hosts.server.removeTask(Hosts.account, Integer.parseInt(serverTask("Web, to delete").get("id")));

        sync(main);
        System.out.println(log(main));
        assertEquals("Passports", serverTask("Plan \"trip\"; pack & go").get("note"));
        assertEquals("Call first", local("From the web").getDescription());
        assertEquals("Dad's shed", local("Plan \"trip\"; pack & go").getCategory());
        assertNull(serverTask("Local, to delete"));
        assertNull(local("Web, to delete"));
        // The first sync leaves five server tasks; removing the two deleted ones leaves three: the
        // parent, its child and the web task.
        assertEquals(3, Hosts.account.tasks.size());
    }
}
