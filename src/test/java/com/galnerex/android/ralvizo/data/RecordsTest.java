/*
 * Converts between RalvizoTask and TaskManagerRecord in both directions, using folder and context
 * caches filled through the sync records. Values the service has no field for, such as the parent
 * task and unsupported statuses, travel in the task's meta text and are restored from it. Further
 * tests cover status, percent and completion staying in step, due-date text parsing, saving and
 * loading records, alarm encoding, and the converter for repeat settings. The default time zone is
 * forced to UTC so the millisecond values are fixed, and it is restored afterwards.
 */
package com.galnerex.android.ralvizo.data;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.Resources;

import java.net.URLDecoder;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.taskmanager.TaskManagerProvider;

/** RalvizoTask and TaskManagerRecord both ways, AlarmSettings and RepeatingTaskSettingsConverter. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    private final TimeZone zone = TimeZone.getDefault();

    @org.junit.After
    public void tearDown() {
        // The default time zone is process-wide, so the zone saved at construction is put back.
        TimeZone.setDefault(zone);
    }

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Records save, load and resolve names through this provider, so it must be registered
        // first.
        Robolectric.setupContentProvider(TaskManagerProvider.class, TaskManagerRecord.AUTHORITY);
    }

    private static JSONObject decode(RalvizoTask task) throws Exception {
        // toString yields URL-encoded JSON, so it is decoded before the fields are compared.
        return new JSONObject(URLDecoder.decode(task.toString(), "UTF-8"));
    }

    @Test
    public void taskStringsDecodeBackToTheTask() throws Exception {
        RalvizoTask task = new RalvizoTask();
        // Quotes, a semicolon, a percent sign, an ampersand, a backslash and non-ASCII text must
        // all survive encoding and decoding.
        task.setTitle("Say \"hi\"; pay 5% & go\\home – ça");
        task.setNote("line 1\nline 2 + 3");
        task.setPriority(Priority.HIGH);
        task.setFolder(12);
        JSONObject insert = decode(task);
        assertEquals("Say \"hi\"; pay 5% & go\\home – ça", insert.getString("title"));
        assertEquals("line 1\nline 2 + 3", insert.getString("note"));
        assertEquals("2", insert.getString("priority"));
        assertEquals("12", insert.getString("folder"));
        // A task without an id is an insert, and fields left unset are omitted.
        assertFalse(insert.has("id"));
        assertFalse(insert.has("tag"));
        assertFalse(insert.has("duedate"));
        assertFalse(insert.has("status"));

        // Once an id is set, the task is an update: tag, duedate and status are sent, with an
        // empty tag and zeros.
        task.setId(40);
        task.setTag("");
        JSONObject update = decode(task);
        assertEquals("40", update.getString("id"));
        assertEquals("", update.getString("tag"));
        assertEquals("0", update.getString("duedate"));
        assertEquals("0", update.getString("status"));
        assertEquals("Say \"hi\"; pay 5% & go\\home – ça", update.getString("title"));
    }

    @Test
    public void recordBecomesATask() throws Exception {
        FolderSyncRecord folder = new FolderSyncRecord();
        folder.setName("Work");
        folder.setRalvizoId(77);
        // Caches "Work" under id 77, so a record's category can be resolved to a folder id.
        folder.syncAll(context);

        TaskManagerRecord record = new TaskManagerRecord();
        record.reset();
        record.setTitle("Report");
        record.setPriority(1);
        record.setDueDate(86_400_000L);
        // The lowercase category still resolves to folder 77, so the name match ignores case.
        record.setCategory("work");
        record.setTotalWork(5_400_000L);
        record.setActualWork(60_000L);
        record.setFlag(true);
        record.setParentTaskId(321);
        record.setStatus(res, "Waiting");
        RalvizoTask task = new RalvizoTask();
        task.updateRecord(context, record);
        assertEquals(Priority.TOP, task.getPriority());
        // Milliseconds become seconds: 86,400,000 ms gives 86,400. Total work of 5,400,000 ms
        // gives a length of 90 minutes, and actual work of 60,000 ms gives a 60-second timer.
        assertEquals(86_400L, task.getDueDate());
        assertEquals(77, task.getFolder());
        assertEquals(0, task.getContext());
        assertEquals(90, task.getLength());
        assertEquals(60L, task.getTimer());
        assertTrue(task.getStar());
        assertEquals(Status.WAITING, task.getStatus());
        // The parent task id has no task field, so it travels in meta as a key=value entry ending
        // in *|*.
        assertEquals("PARENT_TASKMANAGER_ID=321*|*", task.getMeta());

        // A task manager status that the service lacks travels in meta and comes back; a web status
        // comes down by its service name.
        record.setStatus(res, res.getString(com.galnerex.android.toodledoaddon.R.string.imp_vlu_sts_1));
        // resetData clears the earlier conversion; without it, fields and meta from the first pass
        // would remain.
        task.resetData();
        task.updateRecord(context, record);
        assertEquals(Status.NONE, task.getStatus());
        assertEquals("STATUS=Not Started*|*PARENT_TASKMANAGER_ID=321*|*", task.getMeta());
        TaskManagerRecord back = new TaskManagerRecord();
        back.reset();
        back.fillFromTask(context, task);
        assertEquals("Not Started", back.getStatus());
        // A status the service knows is written back under its own display name.
        task.setStatus(Status.VALUE_MAP.get(1));
        back.reset();
        back.fillFromTask(context, task);
        assertEquals("Next Action", back.getStatus());

        record.setPriority(5);
        // A completion of 7,200,000 ms becomes 7,200 s. Meta also records the completed status,
        // the full percent and the exact millisecond time.
        record.setCompleted(res, 7_200_000L);
        task.resetData();
        task.updateRecord(context, record);
        assertEquals(Priority.NEGATIVE, task.getPriority());
        assertEquals(7_200L, task.getCompleted());
        assertEquals("STATUS=Completed*|*PARENT_TASKMANAGER_ID=321*|*PERCENT_COMPLETED=1.0*|*COMPLETED_TIME=7200000*|*", task.getMeta());
    }

    @Test
    public void taskBecomesARecord() {
        ContextSyncRecord phone = new ContextSyncRecord();
        phone.setName("Phone");
        phone.setRalvizoId(8);
        // Caches context "Phone" under id 8, so task context 8 resolves back to that name.
        phone.syncAll(context);

        RalvizoTask task = new RalvizoTask();
        task.setTitle("Call");
        task.setPriority(Priority.LOW);
        task.setContext(8);
        task.setDueDate(86_400L);
        task.setLength(10);
        task.setTimer(900L);
        task.setNote("");
        task.setTag("a,b");
        // The BOGUS entry has no '=' and is ignored. STATUS and the parent id are applied to the
        // record.
        task.setMeta("STATUS=Waiting*|*PARENT_TASKMANAGER_ID=55*|*BOGUS");
        TaskManagerRecord record = new TaskManagerRecord();
        record.reset();
        record.fillFromTask(context, task);
        assertEquals(4, record.getPriority());
        assertEquals("Phone", record.getContext());
        assertEquals(86_400_000L, (long) record.getDueDate());
        // A Waiting task without completion gets 0.99.
        assertEquals(0.99, record.getPercentCompleted(), 0.0);
        assertEquals("Waiting", record.getStatus());
        assertEquals(55L, record.getParentTaskId());
        // A length of 10 minutes becomes 600,000 ms of total work.
        assertEquals(600_000L, record.getTotalWork());

        task.setCompleted(3_600L);
        task.setStatus(Status.ACTIVE);
        // The completion time in meta (3,700,000 ms) wins over the task's 3,600 s. A completed
        // task gets the imp_vlu_sts_3 status rather than the Waiting status in meta.
        task.setMeta("STATUS=Waiting*|*COMPLETED_TIME=3700000");
        record.reset();
        record.fillFromTask(context, task);
        assertEquals(res.getString(com.galnerex.android.toodledoaddon.R.string.imp_vlu_sts_3), record.getStatus());
        assertEquals(3_700_000L, record.getCompleted());
        assertEquals(1.0, record.getPercentCompleted(), 0.0);
    }

    @Test
    public void statusPercentAndCompletionStayConsistent() {
        String notStarted = res.getString(com.galnerex.android.toodledoaddon.R.string.imp_vlu_sts_1);
        String inProgress = res.getString(com.galnerex.android.toodledoaddon.R.string.imp_vlu_sts_2);
        TaskManagerRecord record = new TaskManagerRecord();
        record.reset();
        // Setting the percent also sets the status: 0.5 gives in progress, and 1.0 sets a
        // completion time.
        record.setPercentCompleted(res, 0.5);
        assertEquals(inProgress, record.getStatus());
        record.setPercentCompleted(res, 1.0);
        assertTrue(record.getCompleted() > 0);
        // Clearing the completion drops the percent to 0.99, so the record is not shown as
        // finished.
        record.setCompleted(res, 0L);
        assertEquals(inProgress, record.getStatus());
        assertEquals(0.99, record.getPercentCompleted(), 0.0);
        record.setStatus(res, notStarted);
        assertEquals(0.0, record.getPercentCompleted(), 0.0);
        // A blank status falls back to not started.
        record.setStatus(res, "");
        assertEquals(notStarted, record.getStatus());

        record.setDueDateText("2024-03-05");
        // A date-only text lands at 23:59 UTC on that day, 86,340 s after midnight.
        assertEquals(1_709_683_140_000L, (long) record.getDueDate());
        record.setDueDateText("2024/03/05 7:30 PM");
        // An explicit 7:30 PM gives 70,200 s after the same midnight.
        assertEquals(1_709_667_000_000L, (long) record.getDueDate());
        record.setDueDateText("none");
        // Text that cannot be parsed clears the due date to 0.
        assertEquals(0L, (long) record.getDueDate());
        record.setDueDateText("1700000012345");
        // A raw millisecond value is accepted but cut down to the whole minute: 1,700,000,012,345
        // becomes 1,699,999,980,000.
        assertEquals(1_699_999_980_000L, (long) record.getDueDate());
    }

    @Test
    public void savedRecordsLoadAgain() {
        TaskManagerRecord record = new TaskManagerRecord();
        record.reset();
        record.setTitle("Saved");
        record.setAlarmText("2,30,0,1");
        // save returns the new row id and also assigns the task id, which the later load and
        // delete rely on.
        int id = record.save(context);
        assertTrue(id > 0);
        assertTrue(record.getTaskId() > 0);
        TaskManagerRecord loaded = new TaskManagerRecord();
        assertEquals(id, loaded.load(context, id));
        assertEquals("Saved", loaded.getTitle());
        assertEquals("2,30,0,1", loaded.getAlarm().encode());
        assertEquals(record.getCreated(), loaded.getCreated());
        assertEquals(1, loaded.delete(context));
        // After delete, load reports the missing row as -1.
        assertEquals(-1, loaded.load(context, id));
    }

    @Test
    public void alarmSettingsEncodeAndDecide() {
        // 120 minutes encodes as 2 with flag 1, while 90, which is not a whole number of hours,
        // keeps 90 with flag 0.
        assertEquals("2,2,1,1", new AlarmSettings(120, null).encode());
        assertEquals("2,90,0,1", new AlarmSettings(90, null).buildResult().value);
        assertEquals(0, new AlarmSettings(90, null).buildResult().code);
        // With alarm text present, the result code is the minute count and the text is padded with
        // three zero fields. Without text, a 60-minute alarm has no value.
        AlarmSettings.AlarmResult hour = new AlarmSettings(60, "8,1,8,17").buildResult();
        assertEquals(60, hour.code);
        assertEquals("8,1,8,17,0,0,0", hour.value);
        assertNull(new AlarmSettings(60, null).buildResult().value);
        assertEquals("1,5000,1,8,17,0,0,0", new AlarmSettings(0, "1,5000,1,8,17").encode());
        // Short text is also filled out to eight fields with zeros, as in these two cases.
        assertEquals("1,0,1,9,18,0,0,0", new AlarmSettings(0, "3,9,18").encode());
        // Leading fields that do not parse are skipped, and the rest is kept as given.
        assertEquals("2,5,1,2", new AlarmSettings(0, "9,x,2,5,1,2").encode());
        AlarmSettings broken = new AlarmSettings(0, "x");
        // Text with nothing usable encodes as an empty string.
        assertEquals("", broken.encode());
    }

    @Test
    public void repeatSettingsConvertBothWays() {
        // A first argument of 0 puts 1 in the second field, and 1 puts 2, as the next lines show.
        assertEquals("3,1,2,0,0,0", new RepeatingTaskSettingsConverter(0, "Every 2 weeks", null).toStorageString());
        assertEquals("3,2,1,0,0,24", new RepeatingTaskSettingsConverter(1, "every mon, wed", null).toStorageString());
        assertEquals("4,1,1,0,2,3,4,0", new RepeatingTaskSettingsConverter(0, "the 3rd wed of each month", null).toStorageString());
        assertEquals("4,2,3,0,0", new RepeatingTaskSettingsConverter(1, "quarterly", null).toStorageString());
        // Phrases the converter cannot fully read, such as "someday" or a bare count, fall back to
        // "1,1,1,0".
        assertEquals("1,1,1,0", new RepeatingTaskSettingsConverter(0, "every mon, someday", null).toStorageString());
        assertEquals("1,1,1,0", new RepeatingTaskSettingsConverter(0, "every 3", null).toStorageString());
        // Empty text keeps the stored value as it is.
        assertEquals("2,1,1,500", new RepeatingTaskSettingsConverter(0, "", "2,1,1,500").toStorageString());

        // The second field 2 gives repeatFrom 1, and since a description exists, no stored value
        // is returned.
        RepeatingTaskSettingsConverter.ConvertedSettings days = new RepeatingTaskSettingsConverter("2,2,3,0,0").describe();
        assertEquals("every 3 days", days.description);
        assertEquals(1, days.repeatFrom);
        assertNull(days.storedValue);
        // Values without a description come back as the stored value alone.
        RepeatingTaskSettingsConverter.ConvertedSettings dated = new RepeatingTaskSettingsConverter("2,1,1,500").describe();
        assertNull(dated.description);
        assertEquals("2,1,1,500", dated.storedValue);
        assertEquals("the third wed of each month", new RepeatingTaskSettingsConverter("4,1,1,0,2,3,4").describe().description);
        // An unreadable leading field yields no stored value.
        assertNull(new RepeatingTaskSettingsConverter("x,1").describe().storedValue);
    }
}
