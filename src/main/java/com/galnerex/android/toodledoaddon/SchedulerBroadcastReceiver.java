package com.galnerex.android.toodledoaddon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import app.sync.AppConfig;
import app.sync.RalvizoSyncClient;
import app.ralvizo.api.session.AppLog;
import app.ralvizo.api.session.Utilities;

/**
 * Reschedules the auto-sync on boot, after the app was replaced, and on sync requests from TaskManager.
 */
public class SchedulerBroadcastReceiver extends BroadcastReceiver {

	public static final Uri syncTasksUri = Uri.parse ("content://com.example.provider.toodledoaddon/sync_tasks");

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        String reason;
		Log.d("SchedBroadcastReceiver", "onReceive: action=" + action);
		Uri uri = intent.getData();
		if (uri != null) {
			Log.d("SchedBroadcastReceiver", "onReceive: Uri=" + uri.toString());
		}
		else {
			Log.d("SchedBroadcastReceiver", "onReceive: Uri is null");
		}
		if (action != null) {
			if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                reason = "Boot Up";
			}
			else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
				// Only the replacement of this package reschedules. Updates of other packages
				// return without scheduling.
				if (!uri.toString().equals("package:com.galnerex.android.toodledoaddon"))
					return;
                reason = "New Install";
			}
			else if(action.equals("custom.action.taskmanager.SYNC_TASKS")) {
				Log.i("SchedBroadcastReceiver", "rescheduling sync after receiving ACTION_SYNC_TASKS.");
				// SYNC_TASKS returns after rescheduling, so its logged reason is always
				// "Reschedule Sync".
				rescheduleSync (context);
				return;
			}
			else {
                Log.w("SchedBroadcastReceiver", "Unknown action (" + action + "), scheduling next sync.");
				reason = "UNKNOWN";
			}
		}
		// unknown action
		else {
			// With no action, the URI only chooses the logged reason. A sync is scheduled either
			// way.
			if (uri != null && uri.equals(syncTasksUri)) {
				Log.w("SchedBroadcastReceiver", "Unknown action (" + action + "), scheduling next sync.");
				reason = "UNKNOWN*";
			}
			else {
				Log.e("SchedBroadcastReceiver", "Unknown action (" + action + ") and unknown URI (" + uri + "), Scheduling next sync.");
				reason = "*UNKNOWN*";
			}
		}

		// Every path reaches this except an unrelated package replacement and the SYNC_TASKS
		// branch.
		scheduleSync(context, reason);
	}

        /**
         * Reschedules next sync, logging "Reschedule Sync" as the reason.
         * @param context           The current Context.
         */
        private void rescheduleSync(Context context) {
                scheduleSync(context, "Reschedule Sync");
        }

    /**
     * Schedules the periodic auto-sync if an auto-sync interval is set, otherwise cancels it, and logs the result.
     * @param reason             Text to include in the log, describing what the source of the sync reschedule is.
     */
    public static void scheduleSync(Context context, String reason) {
        // The client is built only when AppConfig reports it is not initialized, and the instance
        // is not kept.
        if (!AppConfig.initialized)
            new RalvizoSyncClient(context);

        // AutoSyncWorker.schedule reads the interval again itself, through updateSettings.
        if (Utilities.getAutoSyncInterval(context) > 0) {
            AutoSyncWorker.schedule(context);
            AppLog.logDebug(context, "(" + reason + ") " + context.getString(R.string.syn500));
        }
        else {
            AutoSyncWorker.cancelSchedule();
            AppLog.logDebug(context, "(" + reason + ") " + context.getString(R.string.syn510));
        }
    }

}
