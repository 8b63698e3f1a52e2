package app.ralvizo.api.session;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.galnerex.android.toodledoaddon.AboutDialog;
import com.galnerex.android.toodledoaddon.R;

/**
 * Utility functions that are specific to the RalvizoSync app.
 */
public final class Utilities {


    /**
     * An array of themes that can be used by the Ralvizo Sync Add-on.
     */
    public static final int[] themes =
        {R.style.MyTheme_Dialog_Dark, R.style.MyTheme_Dialog_Light,
        R.style.MyTheme_Dialog_Dark_BlueFading, R.style.MyTheme_Dialog_Dark_BlueMarble,
        R.style.MyTheme_Dialog_Light_OldPaper, R.style.MyTheme_Dialog_Dark_RichBlack};


    /**
     * Displays the PRO version in the app store to allow users to upgrade.
     *
     * @param ctx the context of the calling Activity
     */
    public static void openProStore(Context ctx) {

        Intent intent;
        String versionNameOfThisVersion = null;

        try {

            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getApplicationContext().getPackageName(), 0);
            versionNameOfThisVersion = info.versionName;

            // A version name containing "A" selects the Amazon store link; every other name
            // selects the Play market URI.
            if (versionNameOfThisVersion.contains("A")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.example.taskmanager"));
            }
            else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.taskmanager"));
            }

            ctx.startActivity(intent);

        } catch (Exception e) {
            android.util.Log.e("MyUtilities", "findProVersionOnMarket: Error" + e);
            Toast.makeText(ctx, ctx.getString(R.string.err500), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Bring up a dialog with the specified theme.
     *
     * @param ctx The context of the calling activity.
     * @param theme The theme to be used.
     */
    public static void showThemeDialog(Context ctx, int theme) {

        AboutDialog dlg = new AboutDialog(ctx,theme);
        dlg.show();

    }


    public static void openHelpPage(Context ctx, String resourceName) {

        Intent intent;

        // A null or empty resourceName opens the manual index. Any other value is appended to the
        // base path as given.
        if (resourceName == null || resourceName.equals("")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.example/RalvizoSyncAddon/manual_index.html"));
        }
        else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.example/RalvizoSyncAddon/" + resourceName));
        }
        ctx.startActivity(intent);

    }


    /**
     * Read the old auto-sync preference, and:
     *      * migrate it to the new preference.
     *      * if no old preference is found, leave the new one alone.
     *
     * This should only be called when we can't find the new preference, otherwise it will overwrite it with
     * the old value.
     *
     * @return the old autosync interval in milliseconds, or -1 if none was found.
     */
    public static long migrateAutoSyncPref(Context ctx) {

        // Stays -1 when the old preference is absent or cannot be read as a long.
        long intervalMilliseconds = -1;

        try {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

            // Read the old auto sync interval.
            intervalMilliseconds = prefs.getLong("auto_sync_interval", -1);

            // If it's valid:
            // 1. put it into the new preference and store it back.
            // 2. delete the old integer preference.
            if (intervalMilliseconds != -1) {

                SharedPreferences.Editor editor = prefs.edit();

                // The old key is removed even if its value matches no case below. In that case no
                // new preference is written, and later reads fall back to "0".
                editor.remove("auto_sync_interval");

                // The cast is exact for every listed value; the largest, 24 h, is 86,400,000 ms.
                switch ((int)intervalMilliseconds) {
                    case 0:
                        editor.putString("auto_sync_interval_pref", "0");
                        break;
                    // Exact durations map to the codes decoded in getAutoSyncInterval, e.g. 6 h =
                    // 21,600,000 ms gives "4".
                    case (60 * 60 * 1000): 	// 1 hour
                        editor.putString("auto_sync_interval_pref", "1");
                        break;
                    case (2 * 60 * 60 * 1000): 	// 2 hours
                        editor.putString("auto_sync_interval_pref", "2");
                        break;
                    case (3 * 60 * 60 * 1000):
                        editor.putString("auto_sync_interval_pref", "3");
                        break;
                    case (6 * 60 * 60 * 1000):
                        editor.putString("auto_sync_interval_pref", "4");
                        break;
                    case (12 * 60 * 60 * 1000):
                        editor.putString("auto_sync_interval_pref", "5");
                        break;
                    case (24 * 60 * 60 * 1000):
                        editor.putString("auto_sync_interval_pref", "6");
                        break;
                }

                boolean result = editor.commit();
                if (!result) {
                    android.util.Log.e("MyUtilities", "fixAutoSyncPref: Error writing auto_sync_interval_pref!");
                }

            }

        } catch (Exception e) {
            android.util.Log.e("MyUtilities", "fixAutoSyncPref: Error reading auto_sync_interval: " + e);
        }

        // Returns the old value in milliseconds even when it matched no code.
        return intervalMilliseconds;

    }


    /**
     * Send an email with feedback about the application.
     * Include basic information about the phone and Android version.
     * Optionally include a log and/or stack trace.
     */
    public static void sendFeedback(Context ctx, String bodyWithLog) {

        PackageInfo info;
        String versionName;
        String appName;
        String body = "\n\n\n\n\n\n";

        // If reading package info fails, the body keeps whatever was added before the failure and
        // the email is still offered.
        try {
            if (bodyWithLog != null) {
                body += bodyWithLog + "\n\n\n";
            }

            info = ctx.getPackageManager().getPackageInfo(ctx.getApplicationContext().getPackageName(), 0);
            appName = ctx.getString(info.applicationInfo.labelRes);
            body += "Application: " + appName + "\n";
            versionName = info.versionName;
            body += "Version: " + versionName + "\n";
            // This shows -1 when the task manager package is not installed.
            body += "ToDo Task Manager Version: " + getTaskManagerVersionCode(ctx) + "\n";

            body += "Phone model: " + Build.MODEL + "\n";
            body += "Phone brand: " + Build.BRAND + "\n";
            body += "Android release: " + Build.VERSION.RELEASE + "\n";
            body += "Android build name: " + Build.DISPLAY + "\n";
        } catch (Exception e) {
            android.util.Log.e("MyUtilities", "sendFeedback: Error getting info.: ", e);
        }


        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ctx.getString(R.string.abt380)});

        try {
            // The chooser lists apps that accept ACTION_SEND with text/plain. If none exist, the
            // user sees a toast.
            ctx.startActivity(Intent.createChooser(sendIntent, ctx.getString(R.string.msg055)));
        } catch (android.content.ActivityNotFoundException e) {
            android.util.Log.e("MyUtilities", "sendFeedback: Email client not found: " + e);
            Toast.makeText(ctx, ctx.getString(R.string.err745), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            android.util.Log.e("MyUtilities", "sendFeedback: Error starting email client: " + e);
            Toast.makeText(ctx, ctx.getString(R.string.err745), Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Read the value in the auto-sync preference, convert to milliseconds, and return.
     *
     * @return 0 if no auto-sync is selected, or the number of milliseconds for the auto-sync interval.
     */
    public static long getAutoSyncInterval(Context ctx) {

        int intervalCode;

        try {

            // Read the auto sync interval. Note that the value in the preference list is a String not an Integer.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            // The list preference stores codes as strings. The default "0" means no auto-sync.
            String stringValue = prefs.getString("auto_sync_interval_pref", "0");
            // A non-numeric string, or a non-string value under this key, lands in the catch.
            // Migration there can return -1 as well as 0 or a table value.
            intervalCode = Integer.valueOf(stringValue).intValue();

        } catch (Exception e) {
            android.util.Log.e("MyUtilities", "getAutoSyncInterval: Error reading auto_sync_interval_pref: " + e);
            return migrateAutoSyncPref(ctx);
        }

        // Codes 1 to 6 mean 1, 2, 3, 6, 12 and 24 hours, e.g. 5 gives 12 × 3,600,000 = 43,200,000
        // ms.
        switch (intervalCode) {
            case 1:
                return 60 * 60 * 1000;
            case 2:
                return 2 * 60 * 60 * 1000;
            case 3:
                return 3 * 60 * 60 * 1000;
            case 4:
                return 6 * 60 * 60 * 1000;
            case 5:
                return 12 * 60 * 60 * 1000;
            case 6:
                return 24 * 60 * 60 * 1000;
        }

        // Any other value, return no auto-sync.
        return 0;

    }


    /**
     * Returns the task manager package's versionCode, or -1 if it is not installed or the lookup
     * fails.
     */
    public static int getTaskManagerVersionCode(Context ctx) {

        int versionCode = -1;

        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo("com.example.taskmanager", 0);
            versionCode = info.versionCode;
            android.util.Log.d("MyUtilities", "TaskManagerTask: Found: " + info.packageName + "   Version: " + info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            android.util.Log.e("MyUtilities", "TaskManagerTask: ToDo Task Manager -Pro not found: " + e);
        } catch (Exception e) {
            android.util.Log.e("MyUtilities", "TaskManagerTask: ERROR checing for ToDo Task Manager -Pro: " + e);
        }

        return versionCode;

    }


    /**
     * Opens the system's app info screen for this app.
     */
    public static void showAppInfo(Context ctx) {

        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + ctx.getPackageName()));
        ctx.startActivity(intent);

    }


    /** Uses the existing sendFeedback routine.
     */
    public static void sendDefaultFeedback(Context ctx) {

        sendFeedback(ctx, null);

    }

}
