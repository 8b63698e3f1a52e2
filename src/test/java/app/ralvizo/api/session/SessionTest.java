/*
 * Exercises AppLog, Utilities' sync-interval helpers and ExpiringHash under Robolectric, reading
 * what they write back from the default shared preferences. AppLog keeps one growing text under
 * the "log" key, so each test sees what AppLog wrote. The static AppConfig.debug flag changes what
 * AppLog writes, and it outlives a test.
 */
package app.ralvizo.api.session;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.sync.AppConfig;

import com.galnerex.android.toodledoaddon.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AppLog, Utilities' interval codes and migration, and ExpiringHash. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @After
    public void tearDown() {
        // AppConfig.debug is static and outlives the test, so it is reset here; otherwise a later
        // test would also log debug lines.
        AppConfig.debug = false;
    }

    /**
     * Reads the key AppLog writes to. The empty default means an untouched log compares equal to
     * "".
     */
    private String log() {
        return prefs.getString("log", "");
    }

    @Test
    public void logLevelsMarkTheirLines() {
        AppLog.logLine(context, "line");
        AppLog.logSection(context, "section");
        AppLog.logParagraph(context, "paragraph");
        AppLog.logError(context, "error");
        AppLog.logException(context, "failed", new IllegalStateException("why"));
        // logMessage with false, and logDebug while debug is off, add nothing: the expected text
        // below has no "quiet" and no "hidden".
        AppLog.logMessage(context, "quiet", false);
        AppLog.logDebug(context, "hidden");
        AppConfig.debug = true;
        AppLog.logDebug(context, "shown");
        String next = context.getString(R.string.start_of_new_line);
        // Each level adds its own resource marker. An exception is written as the message, a
        // space, then the exception's toString.
        assertEquals("\nline" + next + "section\n" + next + "paragraph" + context.getString(R.string.start_of_error) + "error"
                + context.getString(R.string.start_of_error) + "failed java.lang.IllegalStateException: why"
                + context.getString(R.string.start_of_debug) + "shown", log());
        // A null text at level NONE adds nothing, and the call returns the whole stored log.
        assertEquals(log(), AppLog.logWithLevel(context, "t", null, AppLog.LogLevel.NONE));
    }

    @Test
    public void logKeepsItsNewestCharacters() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 700; i++) {
            text.append(String.format("%09d\n", i));
        }
        String log = AppLog.logWithLevel(context, "t", text.toString(), AppLog.LogLevel.NONE);
        assertEquals(6000, log.length());
        assertTrue(log.endsWith("000000699\n"));
        assertEquals(log, log());
    }

    @Test
    public void intervalCodesAndMigration() {
        // With no interval preference stored, auto sync is off (0).
        assertEquals(0, Utilities.getAutoSyncInterval(context));
        long[] hours = {0, 1, 2, 3, 6, 12, 24};
        for (int code = 0; code <= 6; code++) {
            prefs.edit().putString("auto_sync_interval_pref", String.valueOf(code)).commit();
            assertEquals(hours[code] * 3_600_000L, Utilities.getAutoSyncInterval(context));
        }
        // An unknown code such as "9" also falls back to 0 rather than failing.
        prefs.edit().putString("auto_sync_interval_pref", "9").commit();
        assertEquals(0, Utilities.getAutoSyncInterval(context));

        // An old numeric setting is read once, moved to the new one and removed.
        prefs.edit().remove("auto_sync_interval_pref").putLong("auto_sync_interval", 12 * 3_600_000L).commit();
        // 12 hours is migrated to code "5", matching its index in the hours table. A second call
        // finds no old key and returns -1.
        assertEquals(12 * 3_600_000L, Utilities.migrateAutoSyncPref(context));
        assertEquals("5", prefs.getString("auto_sync_interval_pref", null));
        assertFalse(prefs.contains("auto_sync_interval"));
        assertEquals(-1, Utilities.migrateAutoSyncPref(context));

        // Even when the new key holds a boolean instead of a string, the old millisecond value
        // 5000 is returned as it is and the old key is dropped.
        prefs.edit().putLong("auto_sync_interval", 5000L).putBoolean("auto_sync_interval_pref", true).commit();
        assertEquals(5000L, Utilities.getAutoSyncInterval(context));
        assertFalse(prefs.contains("auto_sync_interval"));
    }

    @Test
    public void expiringHashIsTheSessionKey() {
        long before = System.currentTimeMillis();
        ExpiringHash hash = new ExpiringHash("secret", "token1", "abcdef");
        // md5(md5("secret") + "token1" + "abcdef")
        assertEquals(new app.ralvizo.api.RalvizoApiImpl().md5Hex(new app.ralvizo.api.RalvizoApiImpl().md5Hex("secret") + "token1abcdef"), hash.getHash());
        // The expiry is four hours from construction. Integer division plus the time taken between
        // before and construction let the result be 239 or 240 minutes.
        long minutes = (hash.getExpires().getTime() - before) / 60_000L;
        assertTrue(minutes >= 239 && minutes <= 240);
        // The two-argument constructor takes a ready hash and an absolute expiry in milliseconds.
        assertEquals(1234L, new ExpiringHash("h", 1234L).getExpires().getTime());
    }
}
