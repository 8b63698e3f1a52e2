/*
 * Exercises the auto-sync path. Preferences written through set() decide what
 * AutoSyncWorker.schedule and SchedulerBroadcastReceiver leave in WorkManager, and scheduled()
 * reads that back. doWork() runs the worker directly against the RalvizoServer that Hosts starts
 * before each test and stops after it. Results are read from the unique periodic request, the
 * notification under one fixed id, and the log in shared preferences or ShadowLog. The assertions
 * map interval values to hours as "1" one, "2" two, "3" three, "4" six, "5" twelve and "6"
 * twenty-four, while "0" removes the schedule.
 */
package com.galnerex.android.toodledoaddon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import androidx.work.BackoffPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import app.ralvizo.api.session.WakeLocks;

import com.galnerex.android.ralvizo.data.TaskManagerRecord;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

/** Settings, the auto-sync worker and the scheduler receiver. */
@RunWith(RobolectricTestRunner.class)
public class AutoSyncTest {

    /**
     * Cancels work tagged "AutoSyncWorkerTag" before the checks, so a request scheduled by an
     * earlier test does not sit in the schedule this test reads.
     */
    @Before
    public void setUp() throws Exception {
        WorkManager.getInstance().cancelAllWorkByTag("AutoSyncWorkerTag");
        Hosts.startServer();
    }

    @After
    public void tearDown() throws Exception {
        Hosts.stopServer();
    }

    /**
     * commit() writes synchronously, so the value is in place before the next call under test
     * reads it; every interval and notification setting is passed as a string.
     */
    private static void set(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(Hosts.context()).edit().putString(key, value).commit();
    }

    private static PeriodicWorkRequest scheduled() {
        return WorkManager.getInstance().getUniqueWork("AutoSyncWorkRequest");
    }

    /**
     * Null when nothing is posted under id 92349 or the notification was cancelled.
     */
    private static String notificationText() {
        Notification n = shadowOf((NotificationManager) Hosts.context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(92349);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TEXT);
    }

    /**
     * Runs the worker synchronously on the test thread, without WorkManager's scheduling or
     * constraints, so its Result is returned at once.
     */
    private static ListenableWorker.Result doWork() {
        return new AutoSyncWorker(Hosts.context(), new WorkerParameters()).doWork();
    }

    /**
     * Interval "1" gives a one-hour period with a flex of 540000 ms and a linear backoff of 900000
     * ms; with the low-battery preference on, the request must require a battery that is not low.
     */
    @Test
    public void scheduleFollowsTheIntervalWithConstraints() {
        set("auto_sync_interval_pref", "1");
        PreferenceManager.getDefaultSharedPreferences(Hosts.context()).edit().putBoolean("low_battery_sync_pref", true).commit();
        AutoSyncWorker.schedule(Hosts.context());
        PeriodicWorkRequest request = scheduled();
        assertEquals(TimeUnit.HOURS.toMillis(1), request.getIntervalMillis());
        assertEquals(540000L, request.getFlexMillis());
        assertEquals(NetworkType.CONNECTED, request.getConstraints().getRequiredNetworkType());
        assertTrue(request.getConstraints().requiresBatteryNotLow());
        assertEquals(BackoffPolicy.LINEAR, request.getBackoffPolicy());
        assertEquals(900000L, request.getBackoffDelayMillis());
        assertEquals(AutoSyncWorker.class, request.getWorkerClass());

        set("auto_sync_interval_pref", "0");
        // Scheduling again with "0" must leave no request at all, not one with a zero period.
        AutoSyncWorker.schedule(Hosts.context());
        assertNull(scheduled());
    }

    @Test
    public void workSyncsAndLeavesTheDoneNotification() {
        // Version 60 is above the 50 from which Main accepts the task manager without a dialog,
        // and fetchUserId logs in against the server before the worker runs.
        Hosts.installTaskManager(60);
        Hosts.saveAccount(Hosts.EMAIL, Hosts.PASSWORD);
        new app.sync.RalvizoSyncClient(Hosts.context()).fetchUserId(Hosts.context());
        TaskManagerRecord task = new TaskManagerRecord();
        task.reset();
        task.setTitle("Auto");
        task.save(Hosts.context());
        set("auto_sync_interval_pref", "1");
        set("auto_sync_notification_type_pref", "0");

        // Notification type "0" leaves the msg320 notification after success, and the saved local
        // task reaches the server with its title.
        assertEquals(ListenableWorker.Result.success(), doWork());
        assertEquals("Auto", Hosts.account.tasks.values().iterator().next().get("title"));
        assertEquals(Hosts.context().getString(R.string.msg320), notificationText());

        set("auto_sync_notification_type_pref", "1");
        // With type "1", a successful run leaves no notification, even though the previous run
        // posted one.
        assertEquals(ListenableWorker.Result.success(), doWork());
        assertNull(notificationText());
    }

    @Test
    public void failedWorkShowsItAndAsksForARetry() throws Exception {
        Hosts.installTaskManager(60);
        // With the server down the sync fails, so the worker returns retry rather than failure and
        // shows msg330.
        Hosts.stopServer();
        set("auto_sync_interval_pref", "1");
        assertEquals(ListenableWorker.Result.retry(), doWork());
        assertEquals(Hosts.context().getString(R.string.msg330), notificationText());

        set("auto_sync_notification_type_pref", "2");
        // Clearing the earlier notification first means the null check reflects only what the run
        // under type "2" posts.
        AutoSyncWorker.cancelNotification(Hosts.context());
        assertEquals(ListenableWorker.Result.retry(), doWork());
        assertNull(notificationText());
    }

    @Test
    public void cpuLockIsHeldAgainAfterItsTimeoutDroppedIt() {
        WakeLocks.acquireCpuLock(Hosts.context());
        // Idling the main looper for eight minutes lets the lock's timeout drop it; releasing and
        // acquiring again must still leave the newest wake lock held.
        shadowOf(Hosts.context().getMainLooper()).idleFor(Duration.ofMinutes(8));
        WakeLocks.releaseCpuLock();
        WakeLocks.acquireCpuLock(Hosts.context());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        WakeLocks.releaseCpuLock();
    }

    @Test
    public void workWithAutoSyncOffDoesNothing() {
        // No interval is set, so auto-sync is off: the worker still succeeds but must not write
        // msg310 to the stored log.
        Hosts.saveAccount(Hosts.EMAIL, Hosts.PASSWORD);
        assertEquals(ListenableWorker.Result.success(), doWork());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(Hosts.context()).getString("log", "")
                .contains(Hosts.context().getString(R.string.msg310)));
    }

    @Test
    public void receiverSchedulesForItsActions() {
        set("auto_sync_interval_pref", "2");
        Context context = Hosts.context();
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + context.getPackageName()));
        assertEquals(1, context.getPackageManager().queryBroadcastReceivers(replaced, 0).size());
        // A replacement of another package schedules nothing; this package's own replacement
        // schedules two hours and logs "(New Install)".
        new SchedulerBroadcastReceiver().onReceive(context, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.other.app")));
        assertNull(scheduled());
        new SchedulerBroadcastReceiver().onReceive(context, replaced);
        assertEquals(TimeUnit.HOURS.toMillis(2), scheduled().getIntervalMillis());
        assertTrue(ShadowLog.getLogsForTag("LogMsg").stream().anyMatch(l -> l.msg.startsWith("(New Install)")));

        set("auto_sync_interval_pref", "0");
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts sent through the context are delivered only when the main looper idles; at
        // boot with "0" the schedule goes and syn510 is logged under "(Boot Up) ".
        shadowOf(context.getMainLooper()).idle();
        assertNull(scheduled());
        assertTrue(ShadowLog.getLogsForTag("LogMsg").stream().anyMatch(l -> l.msg.equals("(Boot Up) " + context.getString(R.string.syn510))));

        set("auto_sync_interval_pref", "3");
        context.sendBroadcast(new Intent("custom.action.taskmanager.SYNC_TASKS"));
        shadowOf(context.getMainLooper()).idle();
        assertEquals(TimeUnit.HOURS.toMillis(3), scheduled().getIntervalMillis());

        set("auto_sync_interval_pref", "4");
        // Any other action, or an intent without one, still reschedules: six hours, then twelve.
        new SchedulerBroadcastReceiver().onReceive(context, new Intent("some.other.ACTION"));
        assertEquals(TimeUnit.HOURS.toMillis(6), scheduled().getIntervalMillis());
        set("auto_sync_interval_pref", "5");
        new SchedulerBroadcastReceiver().onReceive(context, new Intent());
        assertEquals(TimeUnit.HOURS.toMillis(12), scheduled().getIntervalMillis());
    }

    @Test
    public void settingsRescheduleRestartMainAndMigrate() {
        // A legacy 24-hour interval in milliseconds is migrated when the settings open, becoming
        // list value "6" while the old key is removed.
        PreferenceManager.getDefaultSharedPreferences(Hosts.context()).edit().putLong("auto_sync_interval", 24 * 3600000L).commit();
        ActivityController<SyncPreferencesActivity> settings = Robolectric.buildActivity(SyncPreferencesActivity.class).setup();
        assertEquals("6", PreferenceManager.getDefaultSharedPreferences(Hosts.context()).getString("auto_sync_interval_pref", null));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(Hosts.context()).contains("auto_sync_interval"));

        ListPreference interval = (ListPreference) settings.get().findPreference("auto_sync_interval_pref");
        // The listener is called before setValue, the order a ListPreference follows for a user's
        // choice, and it must accept the value.
        assertTrue(interval.getOnPreferenceChangeListener().onPreferenceChange(interval, "1"));
        interval.setValue("1");
        ListPreference theme = (ListPreference) settings.get().findPreference("general_theme_pref");
        assertTrue(theme.getOnPreferenceChangeListener().onPreferenceChange(theme, "0"));
        theme.setValue("0");
        settings.pause();
        assertEquals(TimeUnit.HOURS.toMillis(1), scheduled().getIntervalMillis());

        // After the theme change, Main finishes and starts itself again at once, and themeChanged
        // is cleared by then.
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        assertTrue(main.get().isFinishing());
        Intent restart = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Main.class.getName(), restart.getComponent().getClassName());
        assertFalse(SyncPreferencesActivity.themeChanged);
    }
}
