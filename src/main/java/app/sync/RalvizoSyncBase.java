/*
 * Keeps one logged-in session for a sync run. initialize prepares the client and reads the saved
 * user id, and login or fetchUserId stores the account. fetchAccountHash hands out a cached
 * session key and renews it once it expires, and loadAccount uses that key to fetch the account
 * state. initialize must run first, since apiClient and userId come from it. setLastSync stores a
 * new sync time but keeps the old one for this run.
 */
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.ralvizo.api.RalvizoApiImpl;
import app.ralvizo.api.exception.ApiException;
import app.ralvizo.api.session.AppLog;
import app.ralvizo.api.session.ExpiringHash;

import com.galnerex.android.ralvizo.data.SyncState;
import com.galnerex.android.toodledoaddon.R;

/**
 * The account and session side of a sync: login, the session key, the account information and
 * the time of the last sync. The account (email_pref, password_pref, user_id_pref) and the last
 * sync time (last_sync_pref, in seconds) are kept in the default shared preferences.
 */
public abstract class RalvizoSyncBase {

    protected RalvizoApiImpl apiClient;
    /**
     * The cached session; null or expired makes fetchAccountHash ask the server for a new one.
     */
    protected ExpiringHash credentials = null;
    /**
     * Read from user_id_pref by initialize and replaced by login; fetchAccountHash builds its
     * signature from it.
     */
    protected String userId = null;
    /**
     * Account state from the last successful loadAccount, null before that.
     */
    protected SyncState syncState = null;
    /** The start of the previous sync in seconds, 0 when the next sync is a full one. */
    protected long lastSyncSeconds = 0;
    /** Whether details and per-task errors go to the app log too. */
    protected boolean verbose = false;

    private static SharedPreferences prefs(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    protected void initialize(Context context) {
        AppConfig.initialized = true;
        // Resets the shared failure flag, so a failure recorded before this call no longer shows
        // in AppConfig.isSyncFailed.
        AppConfig.clearSyncFailed();
        // The client is created once and kept across later initialize calls.
        if (apiClient == null) {
            apiClient = new RalvizoApiImpl();
        }
        verbose = AppConfig.debug;
        userId = prefs(context).getString("user_id_pref", null);
    }

    /**
     * Looks the account up and saves it.
     *
     * @return the user id
     */
    public String login(Context context, String email, String password) throws ApiException {
        // The signature is md5Hex of the email followed by the app token, and the value getKey
        // returns is taken as the user id.
        String id = apiClient.getKey(AppConfig.APP_ID, apiClient.md5Hex(email + AppConfig.APP_TOKEN), email, password);
        // The three values are written in one commit, and only after getKey returned, so a failed
        // lookup leaves the saved account unchanged.
        prefs(context).edit().putString("email_pref", email).putString("password_pref", password)
                .putString("user_id_pref", id).commit();
        userId = id;
        // Dropped so the next fetchAccountHash gets a key for this account instead of reusing one
        // made under the previous user id.
        clearSession(context);
        return id;
    }

    /**
     * Logs in again with the saved account.
     *
     * @return the user id, or null when no account is saved or the login fails
     */
    public String fetchUserId(Context context) {
        String email = prefs(context).getString("email_pref", null);
        String password = prefs(context).getString("password_pref", null);
        // Either value missing means no account was saved, so no request is made.
        if (email == null || password == null) {
            return null;
        }
        try {
            return login(context, email, password);
        } catch (ApiException e) {
            // A failed login is logged with the err805 message and turned into null, so callers
            // only check for null.
            AppLog.logException(context, context.getString(R.string.err805), e);
            return null;
        }
    }

    /**
     * Gets a new session key unless the current one is still good.
     */
    public ExpiringHash fetchAccountHash(Context context) throws ApiException {
        // A key is reused while its expiry lies in the future; at or after that instant a new one
        // is fetched.
        if (credentials == null || credentials.getExpires().getTime() <= System.currentTimeMillis()) {
            String password = prefs(context).getString("password_pref", "");
            // Here the signature is md5Hex of the user id plus the app token, while login signs
            // with the email. The password falls back to an empty string when none is saved.
            credentials = apiClient.login(userId, apiClient.md5Hex(userId + AppConfig.APP_TOKEN), AppConfig.APP_ID,
                    AppConfig.APP_TOKEN, password, null, null, null);
        }
        return credentials;
    }

    /**
     * Like fetchAccountHash, for callers that cannot pass the exception on: a failure is logged
     * and leaves no session.
     */
    protected void connect(Context context) {
        try {
            fetchAccountHash(context);
        } catch (ApiException e) {
            AppLog.logException(context, context.getString(R.string.err805), e);
        }
    }

    /** Drops the session, so the next request gets a new token. */
    protected void clearSession(Context context) {
        credentials = null;
    }

    protected void loadAccount(Context context) throws ApiException {
        // The key is fetched first; if that throws, syncState keeps its previous value.
        syncState = apiClient.getAccountInformation(fetchAccountHash(context));
    }

    /**
     * Takes the stored last sync time as the one this sync starts from, and stores the given
     * time for the next one.
     */
    protected void setLastSync(Context context, long seconds) {
        // The stored value must be read before saveLastSync overwrites it. With 1000 stored,
        // setLastSync(ctx, 2000) leaves this run at 1000 and stores 2000 for the next one. With
        // nothing stored, 0 makes this a full sync.
        lastSyncSeconds = prefs(context).getLong("last_sync_pref", 0L);
        // Copied into AppConfig so code without this object sees the same start time through
        // getExpiryTime.
        AppConfig.lastSyncSeconds = lastSyncSeconds;
        saveLastSync(context, seconds);
    }

    protected void saveLastSync(Context context, long seconds) {
        // setLastSync stores through this method, so an override changes what is saved for the
        // next sync.
        AppConfig.setLastSyncTime(context, seconds);
    }

    /** The time this sync fetches changes from: the previous sync, in seconds. */
    protected long currentSeconds() {
        return lastSyncSeconds;
    }
}
