/*
 * Shared fixture for the Robolectric tests: startServer and stopServer bracket each test around
 * one RalvizoServer with a single account, installTaskManager and saveAccount prepare the device
 * side, and startMain with waitFor let a test wait for Main's background work by pumping the main
 * looper.
 */
package com.galnerex.android.toodledoaddon;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import app.sync.AppConfig;

import com.galnerex.android.ralvizo.data.TaskManagerRecord;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.ralvizo.RalvizoServer;
import stub.taskmanager.TaskManagerProvider;

/**
 * What the tests need of the host: the Ralvizo stand-in, the task manager's install and a saved
 * account.
 */
final class Hosts {

    static final String EMAIL = "ann@example.com";
    static final String PASSWORD = "s3cret;&pw";

    /**
     * Static and replaced on each startServer, so tests always reach the current server and its
     * account through these fields.
     */
    static RalvizoServer server;
    static RalvizoServer.Account account;

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts a Ralvizo stand-in with one account, and points the add-on at it. */
    static void startServer() throws Exception {
        // Port 0 is passed in, and the port in use is read back with getPort for the host
        // property.
        server = new RalvizoServer(0, AppConfig.APP_ID, AppConfig.APP_TOKEN).start();
        account = server.addAccount(EMAIL, PASSWORD);
        System.setProperty("ralvizo.host", "localhost:" + server.getPort());
    }

    /**
     * The null check lets tearDown run even when no server was ever started.
     */
    static void stopServer() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    /** Installs the task manager app at this version, with its content provider. */
    static void installTaskManager(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.taskmanager";
        info.versionCode = versionCode;
        shadowOf(context().getPackageManager()).installPackage(info);
        // Registers TaskManagerProvider under TaskManagerRecord.AUTHORITY, so content resolver
        // calls on the task manager's URIs reach it.
        Robolectric.setupContentProvider(TaskManagerProvider.class, TaskManagerRecord.AUTHORITY);
    }

    /** Saves the account, as an earlier login leaves it. */
    static void saveAccount(String email, String password) {
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("email_pref", email).putString("password_pref", password).commit();
    }

    /** Starts Main as the launcher does, and waits until its login at start has ended. */
    static Main startMain() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Expects Main to have shown a dialog at start; the wait ends once the latest dialog is
        // closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return main;
    }

    /** Runs the main looper until the condition holds; background threads post to it meanwhile. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 400 rounds of idle, check and 25 ms sleep, about ten seconds of sleeping, before
        // failing; the check follows each idle, so work posted by background threads is seen at
        // once.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
