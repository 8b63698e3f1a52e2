/*
 * Shows a single message with an OK button and an optional title bar, and sizes the message area
 * by screen density. Callers set the message and the protected showTitle flag before onCreate,
 * which copies them into the views only once. One click listener closes the dialog on OK or opens
 * the context menu from the menu button.
 */
package com.galnerex.android.toodledoaddon;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageDialog extends CustomDialog {

    // IMPLEMENTATION VARIABLES

    private static float DENSITY = 1.0f;

    protected String message = "";
    protected boolean showTitle = true;

    private Button okButton;
    private ImageButton menuButton;
    private LinearLayout messageLayout;
    private int widthDp = 260;
    private int heightDp = 50;

    // INITIALIZATION FUNCTIONS

    public MessageDialog(Context context, int layoutStyle) {
	super(context, layoutStyle);
    }

    // SET & GET FUNCTIONS

    public void setMessage(String m) {
	this.message = m;
    }

    // DIALOG FUNCTIONS

    /** Called when the dialog is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	MessageButtonListener buttonListener = new MessageButtonListener();
	removeTitleBar();
	setContentView(R.layout.message_box);
	refreshHeader();

	if (showTitle) {
	    ((LinearLayout) findViewById(R.id.llCustomTitle))
		    .setVisibility(View.VISIBLE);
	} else {
	    ((LinearLayout) findViewById(R.id.llCustomTitle))
		    .setVisibility(View.GONE);
	}
	okButton = setButton(R.id.bOK, context.getString(R.string.btn_ok), buttonListener);
	menuButton = setImageButton(R.id.buMenu, 0, buttonListener);
	((TextView) findViewById(R.id.tvMessage)).setText(message);

	// Size the message area according to the screen density.
	Resources resources = context.getResources();
	DisplayMetrics metrics = resources.getDisplayMetrics();
	DENSITY = metrics.density;
	messageLayout = (LinearLayout) findViewById(R.id.llMessage);
	// At density 2.0 the minimum size becomes 520 by 100 pixels; the int cast drops any fraction.
	messageLayout.setMinimumHeight((int) (heightDp * DENSITY));
	messageLayout.setMinimumWidth((int) (widthDp * DENSITY));

    }

    // INNER CLASS: MessageButtonListener for handling responses
    private class MessageButtonListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
	    if (v == menuButton) {
		MessageDialog.this.openContextMenu(findViewById(R.id.buMenu));
	    } else if (v == okButton) {
		dismiss();
	    }
	}
    }
}
