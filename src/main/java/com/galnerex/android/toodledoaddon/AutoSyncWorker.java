package com.galnerex.android.toodledoaddon;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.ralvizo.api.exception.ApiException;
import app.sync.AppConfig;
import app.sync.RalvizoSyncClient;
import app.ralvizo.api.session.AppLog;
import app.ralvizo.api.session.SyncNotifications;
import app.ralvizo.api.session.Tools;
import app.ralvizo.api.session.Utilities;
import app.ralvizo.api.session.WakeLocks;

import java.util.concurrent.TimeUnit;

/**
 * This class uses the WorkManager API to schedule syncs based on the auto-sync interval.
 * Whenever the auto-sync interval changes, we need to re-schedule the syncs. To do that nicely
 * we just enqueue a unique work request with a REPLACE policy. That will supersede
 * any previous scheduled sync, and prevent multiple syncs from occurring simultaneously.
 */
public class AutoSyncWorker extends Worker {

    private static String notificationType = "1";
    /**
     * The default is one hour in milliseconds. updateSettings replaces it from preferences before
     * every schedule and sync.
     */
    private static long interval = 60*60*1000;
    private static boolean lowBatterySync = false;

    public AutoSyncWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Removes the sync notification.
     */
    static void cancelNotification (Context context) {
        // Kill the notification
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // This id must match the one passed to notify in showNotification, or the sync
        // notification is left behind.
        notificationManager.cancel(92349);
    }

    /**
     * Starts a sync notification, depending on the user preferences.
     * @param context               This app's context
     * @param initMessage           The initial text to display to the user in the notification.
     */
    private static void showNotification(Context context, String initMessage) {
        // The channel is created on first use, before any notification is posted to it.
        if (!SyncNotifications.channelCreated)
            SyncNotifications.createChannel(context);

        Notification pendingSyncNotification = SyncNotifications.buildNotification(context, initMessage).build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.notify(92349, pendingSyncNotification);
    }

    public static void schedule(Context context) {
        // Settings are refreshed first so interval and lowBatterySync match current preferences.
        // An interval of 0 or less cancels the schedule instead.
        updateSettings(context);
        if (interval > 0) {
            Constraints.Builder constraintBuilder = new Constraints.Builder();
            constraintBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
            constraintBuilder.setRequiresBatteryNotLow(lowBatterySync);   // Battery constraint taken from low_battery_sync_pref.
            Constraints sync_constraints = constraintBuilder.build();

            // Build repeating work request that will be run per the specified sync interval.
            WorkRequest.Builder<PeriodicWorkRequest.Builder, PeriodicWorkRequest> requestBuilder =
                    new PeriodicWorkRequest.Builder(AutoSyncWorker.class,
                            interval, TimeUnit.MILLISECONDS,
                            (long)(interval * .15), TimeUnit.MILLISECONDS);
            requestBuilder.addTag("AutoSyncWorkerTag");   // Add tag that will be used to cancel the schedule.
            requestBuilder.setConstraints(sync_constraints);
            // Flex and backoff scale with the interval. With one hour (3,600,000 ms), the flex is
            // 540,000 ms (9 minutes) and the linear backoff step is 900,000 ms (15 minutes).
            requestBuilder.setBackoffCriteria(BackoffPolicy.LINEAR, (long) (interval * .25), TimeUnit.MILLISECONDS);
            PeriodicWorkRequest request = requestBuilder.build();

            // Enqueue the request and tell the Work Manager what to do if the sync has already been scheduled.
            // In our case, REPLACE means "cancel the previous schedule, and use the new schedule".
            WorkManager.getInstance().enqueueUniquePeriodicWork("AutoSyncWorkRequest",
                    ExistingPeriodicWorkPolicy.REPLACE,
                    request);
        }
        else {
            // This removes all work carrying the tag added when scheduling.
            AutoSyncWorker.cancelSchedule();
        }
    }


    /*
     * Reads the current preference settings and updates the settings known to this class.
     */
    private static void updateSettings(Context context) {
        if (context != null) {
            // performSync skips syncing entirely when this is 0 or less.
            interval = Utilities.getAutoSyncInterval(context);

            try {
                // If a preference cannot be read as the expected type, the default value is used
                // instead.
                lowBatterySync = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("low_battery_sync_pref", false);
            }
            catch (Exception ex) {
                Log.e("SyncService", "updateSettings: Error reading low_battery_sync_pref: " + ex);
                lowBatterySync = false;
            }

            try {
                // "2" suppresses all sync notifications. "0" leaves a completion notification
                // after a successful sync. Any other value removes the notification on success.
                notificationType = PreferenceManager.getDefaultSharedPreferences(context).getString("auto_sync_notification_type_pref", "1");
            }
            catch (Exception ex) {
                Log.e("SyncService", "updateSettings: Error reading auto_sync_notification_type_pref: " + ex);
                notificationType = "1";
            }
        }
    }

    /**
     * Deletes the auto sync worker tasks
     */
    public static void cancelSchedule() {
        WorkManager.getInstance().cancelAllWorkByTag("AutoSyncWorkerTag");
    }



    private boolean performSync() {
        Context context = getApplicationContext();
        // This stays false unless the notification step completes or auto-sync is off. doWork
        // turns it into the work result.
        boolean rc = false;

        if (context != null) {
            updateSettings(context);

            // The lock is paired with the release at the end of this block, so any new early
            // return must release it first.
            WakeLocks.acquireCpuLock(context);
            RalvizoSyncClient syncClient;
            boolean syncOk = true;

            if (interval > 0) {
                AppLog.logParagraph(context, context.getString(R.string.msg310));
                if (!notificationType.equals("2"))
                    showNotification(context, context.getString(R.string.msg310));
                try {
                    syncClient = new RalvizoSyncClient(context);
                    syncClient.sync(context);
                    AppLog.logSection(context, context.getString(R.string.msg320) + "\n");
                } catch (ApiException e) {
                    AppConfig.reportFailure(context);

                    // Error 999 with no network is treated as a network outage, not an API error.
                    if (e.errorCode == 999 && !Tools.isNetworkAvailable(context)) {
                        AppLog.logError(context, context.getString(R.string.err900) + "\n");
                        AppConfig.networkUnavailable = true;
                    }
                    else {
                        String error;
                        // Codes below 3 are logged as client errors and 500 as a server error. All
                        // other codes get the generic message.
                        if (e.errorCode < 3)
                            // Client side error
                            error = context.getString(R.string.err810) + e.toString() + "\n";
                        else if (e.errorCode == 500)
                            // Server side error
                            error = context.getString(R.string.err815) + e.toString() + "\n";
                        else
                            error = context.getString(R.string.err800) + e.toString() + "\n";
                        AppLog.logError(context, error);
                    }
                    syncOk = false;
                } catch (Exception e) {
                    AppConfig.reportFailure(context);
                    String error = context.getString(R.string.err800) + e.toString() + "\n";
                    AppLog.logError(context, error);
                    syncOk = false;
                }

            /*
             * We need to process the app notification, if the user has not disabled them.
             */
                try {
                    if (!notificationType.equals("2")) {
                        // The result is taken from AppConfig.isSyncFailed rather than syncOk. When
                        // it reports failure, rc stays false.
                        if (AppConfig.isSyncFailed()) {
                            showNotification(context, context.getString(R.string.msg330));
                        } else {
                /* Set the final sync message. */
                            if (notificationType.equals("0"))
                                showNotification(context, context.getString(R.string.msg320));
                            else
                                cancelNotification(context);
                            rc = syncOk;
                        }
                    } else {
                        cancelNotification(context);
                        rc = syncOk;
                    }
                } catch (Exception e) {
                    // An exception here leaves rc false even if the sync itself succeeded.
                    Log.e("SyncService", "onHandleIntent: ERROR: " + e);
                }
            }
            else {
                // With auto-sync off, nothing runs and the work counts as successful.
                rc = true;
            }

            WakeLocks.releaseCpuLock();
        }
        return rc;
    }

    @Override
    public void onStopped() {
        // This only logs a warning. Nothing here interrupts a sync in progress.
        Context context = getApplicationContext();
        if (context != null)
            AppLog.logParagraph(context, context.getString(R.string.wrn110));
    }

    @Override
    public ListenableWorker.Result doWork() {

        if (performSync()) {
            return ListenableWorker.Result.success();
        }
        else {
            return ListenableWorker.Result.retry();
        }
    }
}
