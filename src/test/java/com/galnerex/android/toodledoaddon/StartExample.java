package com.galnerex.android.toodledoaddon;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (see README): the Ralvizo stand-in with one account, saved as an earlier login
 * leaves it, and Main opened as the launcher opens it. Prints what Main shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * A missing view prints as empty; any other view must be a TextView, or the cast throws.
     */
    private static String text(Object view) {
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    @Test
    public void start() throws Exception {
        Hosts.startServer();
        Hosts.saveAccount(Hosts.EMAIL, Hosts.PASSWORD);
        Main main = Hosts.startMain();

        System.out.println("== Main ==");
        System.out.println("Title:   " + text(main.findViewById(R.id.tvTitle)));
        System.out.println("User id: " + text(main.findViewById(R.id.etUserID)));
        System.out.println("Sync:    " + (main.findViewById(R.id.bSync).isEnabled() ? "enabled" : "disabled"));
        // The shown dialogs include dismissed ones, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog:  " + text(dialog.findViewById(R.id.tvTitle)) + " - " + text(dialog.findViewById(R.id.tvMessage)));
            }
        }
        System.out.println("Log:" + text(main.findViewById(R.id.tvLogData)));
        Hosts.stopServer();
    }
}
