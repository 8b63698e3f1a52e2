package app.ralvizo.api.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.sync.AppConfig;

import com.galnerex.android.toodledoaddon.R;

/**
 * Static helpers that write to the Android log and to a rolling text log kept in default shared
 * preferences under "log".
 */
public abstract class AppLog {


    private final static int MAX_LOG_SIZE = 6000;
    private final static String LOG_MSG_TAG = "LogMsg";


    /**
     * Returns "" when nothing has been saved yet.
     */
    private static String readLog(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("log", "");
    }

    /**
     * Different levels of logging, with different level of indentation.
     *
     */
    public enum LogLevel {
        NONE, LINE, SECTION, PARAGRAPH, DEBUG, ERROR
    }


    /**
     * Prepare the string to be saved, by adding the indentation characters...
     *
     * Save it to the app log, and write the message to the Android log.
     *
     * Return the log.
     */
    public static String logWithLevel(Context ctx, String tag, String msg, LogLevel logLevel) {

        String newMsg = null;

        // For a null msg nothing is printed and newMsg stays null, so saveToLog returns the stored
        // log unchanged.
        if (msg != null) {

            int androidLog = android.util.Log.INFO;

            switch (logLevel) {
                case NONE:
                    newMsg = msg;
                    break;
                case LINE:
                    newMsg = "\n" + msg;
                    break;
                case SECTION:
                    newMsg = ctx.getString(R.string.start_of_new_line) + msg;
                    break;
                case PARAGRAPH:
                    newMsg = "\n" + ctx.getString(R.string.start_of_new_line) + msg;
                    break;
                case DEBUG:
                    newMsg = ctx.getString(R.string.start_of_debug) + msg;
                    androidLog = android.util.Log.DEBUG;
                    break;
                case ERROR:
                    newMsg = ctx.getString(R.string.start_of_error) + msg;
                    androidLog = android.util.Log.ERROR;
                    break;
            }

            // The Android log gets the raw msg; only the stored copy carries the prefix or line
            // break chosen above.
            android.util.Log.println(androidLog, tag, msg);

        }

        // NOTE: saveToLog currently can handle null values.
        return saveToLog(ctx, newMsg);

    }


    /**
     * Logs a debug message. It is saved to the app log only in debug mode.
     */
    public static void logDebug(Context ctx, String msg) {

        // The message is stored in the app log only when AppConfig.debug is set. Otherwise it goes
        // only to the Android debug log.
        if (AppConfig.debug) {
            logWithLevel(ctx, LOG_MSG_TAG, msg, LogLevel.DEBUG);
        }
        else {
            android.util.Log.d(LOG_MSG_TAG, msg);
        }

    }


    /**
     * Same as logError except it adds the message that came with the exception, and outputs a stack trace
     * to the Android log.
     */
    public static void logException(Context ctx, String msg, Exception ex) {

        logErrorDetail(ctx, msg, ex, true);

    }


    /**
     * The stored copy includes the exception's toString but not the stack trace. When
     * alsoSaveToList is set, logWithLevel prints msg to the Android error log a second time.
     */
    public static void logErrorDetail(Context ctx, String msg, Exception ex, boolean alsoSaveToList) {

        if (ex != null) {
            // A null msg with an exception becomes "null " followed by the exception text.
            msg += " " + ex.toString();
        }

        android.util.Log.e(LOG_MSG_TAG, msg);
        if (ex != null) {
            android.util.Log.e(LOG_MSG_TAG, Tools.stackTraceToString(ex));
        }
        if (alsoSaveToList) {
            logWithLevel(ctx, LOG_MSG_TAG, msg, LogLevel.ERROR);
        }

    }


    /**
     * Same as logError, but only saves it to the list when alsoSaveToList is set.
     */
    public static void logMessage(Context ctx, String msg, boolean alsoSaveToList) {

        logErrorDetail(ctx, msg, null, alsoSaveToList);

    }


    /**
     * Log a message to the app log.
     * Also sends messages to the Android log.
     */
    public static void logError(Context ctx, String msg) {

        logErrorDetail(ctx, msg, null, true);
    }


    /**
     * Log a message on a new line with no indentation, to app log and to Android log.
     */
    public static void logLine(Context ctx, String msg) {

        logWithLevel(ctx, LOG_MSG_TAG, msg, LogLevel.LINE);
    }


    /**
     * Log a message with a single level of indentation.
     */
    public static void logSection(Context ctx, String msg) {

        logWithLevel(ctx, LOG_MSG_TAG, msg, LogLevel.SECTION);

    }


    /**
     * Log a message with indentation, preceded by a line break.
     */
    public static void logParagraph(Context ctx, String msg) {

        logWithLevel(ctx, LOG_MSG_TAG, msg, LogLevel.PARAGRAPH);

    }




    /**
     * Save a log message to the android preference store. Only saves the last 6000 characters.
     *
     * @param ctx The context, i.e. "this" from your Activity or "getApplicationContext()" from your app.
     * @param msg The message to be appended to the application log.
     * @return Returns the new log.
     */
    private static synchronized String saveToLog(Context ctx, String msg) {

        // The method is synchronized, so this read, append and write happen as one step across
        // threads and concurrent messages are not lost.
        String log = readLog(ctx);
        String newLog = log;

        // Only save if we have something to save.
        if (msg != null) {

            newLog = log + msg;
            // Only the newest MAX_LOG_SIZE characters are kept. For example, a 5990-character log
            // plus a 20-character message is 6010, so startIndex 10 drops the oldest 10
            // characters.
            if (newLog.length() > MAX_LOG_SIZE) {
                int endIndex = newLog.length();
                int startIndex = endIndex - MAX_LOG_SIZE;
                newLog = newLog.substring(startIndex, endIndex);
            }

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
            editor.putString("log", newLog);
            // commit writes synchronously. If it fails, newLog is still returned even though it
            // was not stored.
            boolean result = editor.commit();
            if (!result) {
                android.util.Log.e(LOG_MSG_TAG, "saveToApplicationLog: Error: Log update failed!");
            }

        }  // end of if

        return newLog;

    }

}
