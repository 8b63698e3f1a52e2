/*
 * Checks Main's screen and dialogs: each test starts the server, starts Main through
 * Hosts.startMain, then drives views, dialogs and context-menu items directly. Results are read
 * from view texts, the dialogs ShadowDialog recorded and the intents Main started. The helpers
 * read a view's text, collect the titles of MessageDialogs shown so far, and record which item ids
 * Main adds to its context menu without showing a real one.
 */
package com.galnerex.android.toodledoaddon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.ralvizo.api.session.Utilities;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        Hosts.startServer();
    }

    @After
    public void tearDown() throws Exception {
        Hosts.stopServer();
    }

    /**
     * Every view read this way must be a TextView or a subclass, or the cast throws.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The MessageDialogs that Main showed, by title. */
    private static List<String> messageTitles() {
        // ShadowDialog keeps every dialog shown during the test, so the list also covers earlier
        // starts of Main unless ShadowDialog.reset runs in between.
        List<String> titles = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MessageDialog) {
                titles.add(text(dialog.findViewById(R.id.tvTitle)));
            }
        }
        return titles;
    }

    /** The ids Main's context menu offers. */
    private static List<Integer> menuIds(Main main) {
        List<Integer> ids = new ArrayList<>();
        // A dynamic proxy implements ContextMenu and keeps only the four-argument add calls, whose
        // second argument is the item id. Every call returns null, so onCreateContextMenu must not
        // use the returned MenuItem or call a method with a primitive result, which would throw on
        // unboxing.
        ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(), new Class<?>[]{ContextMenu.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("add") && args.length == 4) {
                        ids.add((Integer) args[1]);
                    }
                    return null;
                });
        main.onCreateContextMenu(menu, main.findViewById(R.id.buMenu), null);
        return ids;
    }

    @Test
    public void startScreenWarnsWithoutTaskManagerAndOpensTheStore() throws Exception {
        // The seeded log must open tvLogData, so Main shows the stored log at start.
        PreferenceManager.getDefaultSharedPreferences(Hosts.context()).edit().putString("log", "earlier entry").commit();
        Main main = Hosts.startMain();
        assertEquals(R.style.MyTheme_Dialog_Dark_BlueFading, (int) shadowOf(main).callGetThemeResId());
        assertEquals(main.getString(R.string.app_name), text(main.findViewById(R.id.tvTitle)));
        assertTrue(text(main.findViewById(R.id.tvLogData)).startsWith("earlier entry"));
        // With no task manager installed, sync stays disabled and no user id is filled in.
        assertFalse(main.findViewById(R.id.bSync).isEnabled());
        assertEquals("", text(main.findViewById(R.id.etUserID)));

        // The first dialog shown is the missing-task-manager warning; its OK button opens the
        // store page for com.example.taskmanager once the looper runs the click's work.
        Dialog warning = ShadowDialog.getShownDialogs().get(0);
        assertEquals(main.getString(R.string.ttl400), text(warning.findViewById(R.id.tvTitle)));
        assertEquals(main.getString(R.string.msg400), text(warning.findViewById(R.id.tvMessage)));
        warning.findViewById(R.id.bOK).performClick();
        shadowOf(main.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.example.taskmanager", store.getDataString());
    }

    @Test
    public void taskManagerVersionDecidesTheDialog() throws Exception {
        // Version 49 brings up the ttl410 dialog and version 50 none, so 50 is the lowest version
        // accepted without it; reset clears the recorded dialogs between the two starts.
        Hosts.installTaskManager(49);
        Hosts.startMain();
        assertEquals(List.of(Hosts.context().getString(R.string.ttl410)), messageTitles());
        ShadowDialog.reset();
        Hosts.installTaskManager(50);
        Hosts.startMain();
        assertEquals(List.of(), messageTitles());
    }

    @Test
    public void themeComesFromTheSettings() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(Hosts.context()).edit().putString("general_theme_pref", "4").commit();
        // Theme "4" selects the light old-paper style; the default, checked earlier, is the dark
        // blue-fading one.
        assertEquals(R.style.MyTheme_Dialog_Light_OldPaper, (int) shadowOf(Hosts.startMain()).callGetThemeResId());
    }

    private static LoginDialog openLogin(Main main) {
        main.findViewById(R.id.bLogin).performClick();
        return (LoginDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The login dialog must close as soon as its positive button is pressed; the wait then lasts
     * until the latest dialog shown after it has closed too.
     */
    private static void submit(Main main, String email, String password) throws Exception {
        LoginDialog login = openLogin(main);
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.buPositive).performClick();
        assertFalse(login.isShowing());
        Hosts.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginDialogLogsIn() throws Exception {
        Hosts.installTaskManager(60);
        Hosts.saveAccount("old@example.com", "old");
        Main main = Hosts.startMain();
        // The dialog is prefilled from the saved account, and its negative button closes it.
        LoginDialog login = openLogin(main);
        assertEquals("old@example.com", text(login.findViewById(R.id.etEmail)));
        assertEquals("old", text(login.findViewById(R.id.etPassword)));
        login.findViewById(R.id.buNegative).performClick();
        assertFalse(login.isShowing());
        // A LoginDialog built directly with the first theme and empty fields also closes on its
        // positive button.
        LoginDialog bare = new LoginDialog(main, Utilities.themes[0]);
        bare.show();
        bare.findViewById(R.id.buPositive).performClick();
        assertFalse(bare.isShowing());

        // A good login fills in the server's user id, logs syn130 formatted with that id and
        // syn110, and enables sync.
        submit(main, Hosts.EMAIL, Hosts.PASSWORD);
        String log = text(main.findViewById(R.id.tvLogData));
        assertEquals(Hosts.account.userId, text(main.findViewById(R.id.etUserID)));
        assertTrue(log.contains(String.format(main.getString(R.string.syn130), Hosts.account.userId)));
        assertTrue(log.contains(main.getString(R.string.syn110)));
        assertTrue(main.findViewById(R.id.bSync).isEnabled());
    }

    @Test
    public void wrongPasswordOrEmptyFieldLeavesSyncDisabled() throws Exception {
        Hosts.installTaskManager(60);
        Main main = Hosts.startMain();
        submit(main, Hosts.EMAIL, "wrong");
        assertTrue(text(main.findViewById(R.id.tvLogData)).contains("Incorrect email or password"));
        assertEquals("", text(main.findViewById(R.id.etUserID)));
        assertFalse(main.findViewById(R.id.bSync).isEnabled());
        // Clears the saved account before the empty-email attempt, which must log its own message
        // and keep sync disabled.
        PreferenceManager.getDefaultSharedPreferences(main).edit().clear().commit();
        submit(main, "", Hosts.PASSWORD);
        assertTrue(text(main.findViewById(R.id.tvLogData)).contains("An email and a password are required"));
        assertFalse(main.findViewById(R.id.bSync).isEnabled());
    }

    @Test
    public void failedSyncLogsItsError() throws Exception {
        Hosts.installTaskManager(60);
        Hosts.saveAccount(Hosts.EMAIL, Hosts.PASSWORD);
        Main main = Hosts.startMain();
        // The server stops only after the login at start, so the sync itself fails: msg350 marks
        // the end of the run, err800 the error, and no dialog stays open.
        Hosts.stopServer();
        main.findViewById(R.id.bSync).performClick();
        Hosts.waitFor(() -> text(main.findViewById(R.id.tvLogData)).contains(main.getString(R.string.msg350)));
        assertTrue(text(main.findViewById(R.id.tvLogData)).contains(main.getString(R.string.err800)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void menuOffersItsItemsAndRunsThem() throws Exception {
        Main main = Hosts.startMain();
        // Main's context-menu ids in the order added; once startPage is emptied, 293 is offered as
        // well.
        assertEquals(List.of(270, 280, 530, 294, 295, 290, 299, 300), menuIds(main));
        main.onContextItemSelected(new RoboMenuItem(290));
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("/RalvizoSyncAddon/index.html"));
        main.startPage = "";
        assertTrue(menuIds(main).contains(293));

        // Item 270 empties the log view, and 280 resets the stored last sync time to 0.
        main.onContextItemSelected(new RoboMenuItem(270));
        assertEquals("", text(main.findViewById(R.id.tvLogData)));
        PreferenceManager.getDefaultSharedPreferences(main).edit().putLong("last_sync_pref", 1234L).commit();
        main.onContextItemSelected(new RoboMenuItem(280));
        assertEquals(0L, PreferenceManager.getDefaultSharedPreferences(main).getLong("last_sync_pref", -1));

        // Item 530 opens the settings, 294 a chooser, 295 the system page for this app, 293 the
        // manual and 299 the about dialog.
        main.onContextItemSelected(new RoboMenuItem(530));
        assertEquals(SyncPreferencesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onContextItemSelected(new RoboMenuItem(294));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        main.onContextItemSelected(new RoboMenuItem(295));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        main.onContextItemSelected(new RoboMenuItem(293));
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("/manual_index.html"));
        main.onContextItemSelected(new RoboMenuItem(299));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
    }

    @Test
    public void aboutDialogShowsNameVersionAndMode() throws Exception {
        Main main = Hosts.startMain();
        main.onContextItemSelected(new RoboMenuItem(299));
        AboutDialog about = (AboutDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.app_name), text(about.findViewById(R.id.tvName)));
        assertEquals("2.1", text(about.findViewById(R.id.tvVersion)));
        assertEquals(".beta", text(about.findViewById(R.id.tvMode)));
        // The about dialog's own item 293 starts the manual through the application, so the intent
        // is read from the application's shadow, not Main's.
        assertTrue(about.onContextItemSelected(new RoboMenuItem(293)));
        assertTrue(shadowOf(main.getApplication()).getNextStartedActivity().getDataString().endsWith("/manual_index.html"));
        about.findViewById(R.id.bOK).performClick();
        assertFalse(about.isShowing());
    }
}
