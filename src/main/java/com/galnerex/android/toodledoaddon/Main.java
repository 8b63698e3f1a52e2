package com.galnerex.android.toodledoaddon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ralvizo.api.exception.ApiException;
import app.sync.AppConfig;
import app.sync.RalvizoSyncClient;
import app.ralvizo.api.session.AppLog;
import app.ralvizo.api.session.ExpiringHash;
import app.ralvizo.api.session.Tools;
import app.ralvizo.api.session.Utilities;

public class Main extends Activity implements View.OnClickListener {
	/**
	 * This must match the "2" default of general_theme_pref.
	 */
	private int themeIndex = 2;
    protected String startPage = "index.html";  // The value that will control whether the help page info is available to the user.
    private long nextSyncTime = 0;
    private int accountStatus = -1;  // -1 until checked, then the detected TaskManager version code
    ProgressDialog progressDialog = null;

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		
		try {
			// The theme is set before super.onCreate so it applies to the inflated views. A
			// non-numeric preference keeps the index at 2.
			themeIndex = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("general_theme_pref", "2"));
			setTheme(Utilities.themes[themeIndex]);
		}
		catch (Exception e) {
			Log.e("Main", "onCreate: Error setting theme: " + e);
		}

		super.onCreate(savedInstanceState);
		try {
			// The window feature must be requested before setContentView, or the request fails.
			requestWindowFeature(Window.FEATURE_NO_TITLE); // Remove Title Bar
		}
		catch (Exception e1) {
			Log.e("Main", "onCreate: Error removing title: " + e1);
		}

		setContentView(R.layout.main);

		// Hide/Clear the pending sync message from the notification bar.
		cancelNotification();

		((TextView)findViewById(R.id.tvTitle)).setText(getString(R.string.app_name));
		((ImageView)findViewById(R.id.icon)).setImageResource(R.mipmap.ic_launcher);

		// Attach button handlers
		((Button)findViewById(R.id.bLogin)).setOnClickListener(this);
		((Button)findViewById(R.id.bSync)).setOnClickListener(this);
		// accountStatus is still -1 and nextSyncTime is 0 here, so Sync starts disabled.
		// showUserId re-evaluates it after login.
		updateSyncButton();

		// Set the menu button handlers
		ImageButton buMenu = (ImageButton)findViewById(R.id.buMenu);
		buMenu.setOnClickListener(this);
		registerForContextMenu(buMenu);

		// Update the UI
		refreshLog();

		// The account check is made once in onCreate; a newly installed TaskManager is only
		// detected after the activity is recreated.
		checkAccountStatus();  // Warn the user if no suitable TaskManager version is installed.

        // Attempt to automatically log in and update the user id displayed in the UI
        progressDialog = ProgressDialog.show(this, "",
                this.getString(R.string.syn105), true);
        // Login runs off the UI thread. Its result comes back through messageHandler with what=2.
        new LoginThread(this).start();
	}

	private void checkAccountStatus() {
        int tmVersionCode = Utilities.getTaskManagerVersionCode(this);
        accountStatus = tmVersionCode;

        // A version code below 1 means no TaskManager was detected, and 1 to 49 means it is too
        // old. 50 and above passes without a dialog.
        if (tmVersionCode < 1) {
            // No TaskManager Pro account detected, warn user, and offer to upgrade
            showAccountWarning();
        }
        else if (tmVersionCode < 50) {
            // Old TaskManager Pro account detected, warn user, and offer to upgrade
            showUpgradeDialog();
        }

	}

    /**
     * With an email and password this performs a full login. Otherwise it only calls fetchUserId.
     * Either way it then tries to fetch the account hash.
     */
    class LoginThread extends Thread {

        Context context = null;
        RalvizoSyncClient client = null;
        String email = null;
        String password = null;

        public LoginThread (Context context) {
            this.context = context;
            this.client = new RalvizoSyncClient (context);
        }

        public LoginThread (Context context, String email, String password) {
            this(context);
            this.email = email;
            this.password = password;
        }

        public void run() {
            // Reset so Sync stays disabled unless a fresh account hash is fetched below.
            nextSyncTime = 0;
            String userId = null;

            // Use email + password if provided
            if (email != null && password != null) {
                try {
                    userId = client.login (this.context, email, password);
                    if (userId != null) {
                        AppLog.logSection(context, String.format(getString(R.string.syn130), userId));
                    }
                }
                catch (ApiException e) {
                    AppLog.logException(context, getString(R.string.err805), e);
                }
            }

            // Otherwise, just fetch the User ID
            else {
                userId = client.fetchUserId(context);
            }

            // Also fetch the Hash and Expire Date, which will tell us how long we can use that auth token and perform syncs without logging in again.
            // The next sync time is also used to determine if we're logged in or not, which in turn governs whether the Sync button can be pushed.
            if (userId != null) {
                try {
                    ExpiringHash eh = client.fetchAccountHash(context);
                    if (eh != null) {
                        AppLog.logSection(context, getString(R.string.syn110));
                        // The hash expiry in milliseconds. updateSyncButton enables Sync only
                        // while this time is in the future.
                        nextSyncTime = eh.getExpires().getTime();
                    }
                }
                catch (ApiException e) {
                    AppLog.logException(context, getString(R.string.err805), e);
                }
            }

            // This is reached on every path, including failures, so the progress dialog is always
            // dismissed.
            onLoginResult (userId);
        }

        public void onLoginResult (String userId) {
            progressDialog.dismiss();

            // Exists or not, update the field on the UI thread
            if (userId == null)
                userId = "";
            Message msg = new Message();
            msg.obj = userId;
            // what=2 makes the handler refresh the log and show the user id. msg.obj is never null
            // here.
            msg.what = 2;
            messageHandler.sendMessage(msg);
        }
    }

    class SyncThread extends Thread {

        Context context = null;
        RalvizoSyncClient client = null;

        public SyncThread (Context context) {
            this.context = context;
            this.client = new RalvizoSyncClient (context);
        }

        public void run() {
            AppLog.logParagraph(context, getString(R.string.msg340));

            /*
             * Start the sync process
             */
            runSync();

            // Report when finished.
            onSyncDone();
        }

        public void onSyncDone() {
            progressDialog.dismiss();
            // The schedule is rebuilt after every manual sync.
            SchedulerBroadcastReceiver.scheduleSync(Main.this, "Manual Sync Finished"); // Reschedule the next sync in case auto-sync is enabled.

            Message msg = new Message();
            msg.obj = "\n" + context.getString(R.string.start_of_new_line) + context.getString(R.string.msg350) + "\n";
            // what=1 appends msg.obj to the displayed log.
            msg.what = 1;
            messageHandler.sendMessage(msg);
        }

        private void runSync () {
            try {
                if (client == null)
                    client = new RalvizoSyncClient(context);
                client.sync(context);

            } catch (ApiException e) {
                AppConfig.reportFailure(context);

                // Same rule as auto-sync: error 999 without a network is logged as an outage.
                if (e.errorCode == 999 && !Tools.isNetworkAvailable(context)) {
                    AppConfig.networkUnavailable = true;
                    AppLog.logError(context, context.getString(R.string.err900));
                }
                else {
                    AppLog.logException(context, context.getString(R.string.err800), e);
                }
            } catch (Exception e) {
                AppConfig.reportFailure(context);
                AppLog.logException(context, context.getString(R.string.err800), e);
            }
        }
    }

    /**
     * This is created while the activity is constructed on the UI thread, so handleMessage runs
     * there and can touch views.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    appendLog ((String)msg.obj, AppLog.LogLevel.NONE);
                    break;
                case 2:
                    // The login thread sends this message to refresh the log and the user ID at once.
                    refreshLog();
                    showUserId((String)msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    private void showUserId(String userId) {
        ((TextView)findViewById(R.id.etUserID)).setText(userId == null || userId.equals("") ? "" : userId);
        updateSyncButton();
    }

    /**
     * Writes the message to the log with the given level and shows the resulting log on screen.
     *
     * @param msg    The message to log; null only refreshes the displayed log
     * @param level  The log level of the message
     */
    private void appendLog (String msg, AppLog.LogLevel level) {
        // Update the UI with the most recent log info
        String log = AppLog.logWithLevel(this, "Main", msg, level);
        TextView tv = (TextView) findViewById(R.id.tvLogData);
        if (tv != null)
            tv.setText(log);

        // Scroll down to the end of the text field
        final ScrollView sv = (ScrollView)findViewById(R.id.scrollView);
	    // Posting defers the scroll until the new text is laid out. Scrolling immediately would
	    // stop at the old end.
	    sv.post(new Runnable() { 
	        public void run() { 
	        	sv.fullScroll(ScrollView.FOCUS_DOWN);
	        }
	    });
    }


    /**
     * Method to clear the log
     */
    private void clearLog() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("log");
        // commit writes synchronously, so the refreshLog below reads the already-cleared log.
        boolean ok = editor.commit();
        if (!ok)
            Log.e("Main", "clearLog: ERROR Preference update failed!");

        refreshLog();
    }

    private void cancelNotification () {
        AutoSyncWorker.cancelNotification(this);
    }

    private void refreshLog() {
        appendLog(null, AppLog.LogLevel.NONE);
    }

    private void showLoginDialog() {
        // Launch the Login Dialog
        LoginDialog.LoginListener loginListener = new LoginDialog.LoginListener() {

            @Override
            public void onSubmit(final String username, final String password) {
                // Cleared before logging in again, so Sync is disabled until the new login fetches
                // a hash.
                nextSyncTime = 0;
                progressDialog = ProgressDialog.show(Main.this, "", getString(R.string.syn105), true);
                new LoginThread(Main.this, username, password).start();
            }

        };

        // Check to see if we already have a User ID & password in the system.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String savedEmail = prefs.getString("email_pref", null);
        String savedPassword = prefs.getString("password_pref", null);

        LoginDialog loginDialog = new LoginDialog(this, Utilities.themes[themeIndex], loginListener, savedEmail, savedPassword);
        loginDialog.setTitleText(getString(R.string.ttl100));
        loginDialog.show();
    }

    /*
     * Update the Sync Button to says its ready or not, depending on whether the app has logged into Ralvizo yet, or if there's an error.
     */
    private void updateSyncButton () {
        // If everything seems good to go, then the user does have an account, and we have a next sync time that is further in the future.
        ((Button)findViewById(R.id.bSync)).setEnabled(accountStatus > 0 && nextSyncTime > System.currentTimeMillis());
    }

    /**
     * Warn user if no TaskManager version is detected.
     */
    private void showAccountWarning() {
        MessageDialog dialog = new MessageDialog(this, Utilities.themes[themeIndex]);
        dialog.setTitleText(getString(R.string.ttl400));
        dialog.setMessage(getString(R.string.msg400));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss (DialogInterface d) {
                // The store opens on any dismissal of the dialog, not only on a button press.
                Utilities.openProStore(Main.this);
            }

        });
        dialog.show();
    }

    /**
     * Warn user if the an older version of TaskManager is installed
     */
    private void showUpgradeDialog() {
        MessageDialog dialog = new MessageDialog(this, Utilities.themes[themeIndex]);
        dialog.setTitleText(getString(R.string.ttl410));
        dialog.setMessage(getString(R.string.msg410));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss (DialogInterface d) {
                Utilities.openProStore(Main.this);
            }

        });
        dialog.show();
    }


		 /*****************************************************

                           Menus

         *****************************************************/

	public void onClick (View v) {
		switch (v.getId()) {
		case R.id.buMenu:
            openContextMenu(findViewById(R.id.buMenu));
			break;
        case R.id.bLogin:
            showLoginDialog ();
            break;
		case R.id.bSync:
			Log.i("Main", "onClick: Syncing Tasks ...");
	        startSync();
			break;
		}
	}

    private void startSync() {
        progressDialog = ProgressDialog.show(this, "",
                this.getString(R.string.syn100), true);
        new SyncThread(this).start();
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Attach Hardware options menu to context menu version.
    	findViewById(R.id.buMenu).performLongClick();
        return false;
    }
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(getString(R.string.cmt110));
		if (v.getId() == R.id.buMenu) {   // Build the menu dynamically; the help entry depends on startPage.
			menu.add(0, 270, 0, this.getString(R.string.mnu270));
			menu.add(0, 280, 0, this.getString(R.string.mnu280));
			menu.add(0, 530, 0, this.getString(R.string.mnu530));
            menu.add(0, 294, 0, this.getString(R.string.mnu294));
			menu.add(0, 295, 0, this.getString(R.string.mnu295));
            // An empty startPage swaps help item 290 for 293, which opens help with a null page.
            if (!startPage.equals(""))
                menu.add(0, 290, 0, this.getString(R.string.mnu290));
            else
                menu.add(0, 293, 0, this.getString(R.string.mnu293));

            menu.add(0, 299, 0, this.getString(R.string.mnu299));
            menu.add(0, 300, 0, this.getString(R.string.mnu300));
        }
    }
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		
		switch (item.getItemId()) {
		case 270:
            clearLog();
			break;
		case 280:
            AppConfig.setLastSyncTime(this, 0L);
			break;
		case 290:
            Utilities.openHelpPage(this, startPage);
			break;
        case 293:
            Utilities.openHelpPage(this, null);
            break;
        case 295:
            Utilities.showAppInfo(this);
            break;
        case 294:
        case 300:
            // 300 ends the process immediately. Only 294 falls through to send the stored log as
            // feedback.
            if (item.getItemId() == 300)
                System.exit(0);
    		// This is the same "log" key that clearLog removes.
    		String log = PreferenceManager.getDefaultSharedPreferences(this).getString ("log", null);
			Utilities.sendFeedback (this, log);
			break;
		case 299:
            Utilities.showThemeDialog(Main.this, Utilities.themes[themeIndex]);
			break;
		case 530:
			startActivity(new Intent(this, SyncPreferencesActivity.class));
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
    public void onResume() {
        refreshLog();
    	super.onResume();

		if (SyncPreferencesActivity.themeChanged) {
			// The flag is cleared before restarting, so the relaunched activity does not restart
			// again.
			SyncPreferencesActivity.themeChanged = false;
			Log.w("Main","Restarting Activity!");
			finish();
			// Relaunching through the package's launch intent runs onCreate again, which applies
			// the new theme.
			Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
		}
    }

	@Override
    public void onPause() {
		super.onPause();
    }

	@Override
    public void onDestroy() {
		// A login or sync thread may still be running: its progress dialog goes with the window.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
    }

}
