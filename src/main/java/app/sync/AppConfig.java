/*
 * Holds process-wide static flags and last-sync bookkeeping that the request and sync classes read
 * directly. The failure flag lives only in memory. The time the next sync starts from goes to the
 * default shared preferences under last_sync_pref. The in-memory lastSyncSeconds keeps the
 * previous sync's time for the current run.
 */
package app.sync;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Settings and state shared by the whole add-on. The server is named by the system property
 * "ralvizo.host" (host or host:port), which points the add-on at another server than Ralvizo's.
 */
public final class AppConfig {

    public static boolean initialized = false;
    public static boolean debug = false;
    public static boolean debugLogging = false;
    public static boolean useHttps = true;
    public static boolean networkUnavailable = false;
    public static boolean checkTaskId = true;

    /** The id and token this app is registered under at Ralvizo. */
    public static final String APP_ID = "ralvizosync";
    public static final String APP_TOKEN = "api5a1b2c3d4e5f6";

    /** The start of the previous sync in seconds, set by RalvizoSyncBase.setLastSync. */
    static long lastSyncSeconds = 0;
    /**
     * Set by onSyncFailed, directly or through reportFailure, and cleared only by clearSyncFailed,
     * which RalvizoSyncBase.initialize calls.
     */
    private static boolean syncFailed = false;

    public static String host() {
        // The property is read on every call with no caching, so setting it later still changes
        // what this returns.
        return System.getProperty("ralvizo.host", "api.ralvizo.com");
    }

    public static void reportFailure(Context ctx) {
        onSyncFailed(ctx);
    }

    public static void onSyncFailed(Context ctx) {
        syncFailed = true;
    }

    static void clearSyncFailed() {
        syncFailed = false;
    }

    public static boolean isSyncFailed() {
        return syncFailed;
    }

    /**
     * Category lists whose last edit on Ralvizo is older than this (the previous sync) are not
     * fetched again.
     */
    public static long getExpiryTime() {
        // This is the in-memory copy, which stays 0 until RalvizoSyncBase.setLastSync runs in this
        // process, whatever the preferences hold.
        return lastSyncSeconds;
    }

    /** Stores the time the next sync starts from, in seconds; 0 makes it a full sync. */
    public static void setLastSyncTime(Context ctx, long seconds) {
        // Written with commit, so the value is stored before the call returns; the in-memory
        // lastSyncSeconds is left as it is.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putLong("last_sync_pref", seconds).commit();
    }
}
