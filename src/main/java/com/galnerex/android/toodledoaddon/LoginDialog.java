/*
 * Shows a login prompt with email and password fields, optionally prefilled, and passes the typed
 * values to a callback when the positive button is pressed. The constructors chain, each adding
 * one piece of state that onCreate reads later. onCreate builds the layout, attaches one shared
 * click listener to all three buttons, and fills the fields. The listener decides what to do by
 * comparing the clicked view with the button references stored in onCreate.
 */
package com.galnerex.android.toodledoaddon;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

public class LoginDialog extends CustomDialog {
    public interface LoginListener {
        public void onSubmit(String email, String password);
    }

    // IMPLEMENTATION VARIABLES

    private String initialEmail = null;
    private String initialPassword = null;

    private EditText emailField;
    private EditText passwordField;
    private ImageButton menuButton;
    private Button positiveButton;
    private Button negativeButton;

    /**
     * Field initializers run after the superclass constructor, so the inherited context must
     * already be set there; nothing in this class changes these labels afterwards.
     */
    private String positiveLabel = context.getString(R.string.btn_ok);
    private String negativeLabel = context.getString(R.string.btn_cancel);

    private LoginListener listener;

    // INITIALIZATION FUNCTIONS

    public LoginDialog(Context context, int layoutStyle) {
	super(context, layoutStyle);
    }

    public LoginDialog(Context context, int layoutStyle, LoginListener l) {
	this(context, layoutStyle);
	listener = l;
    }

    public LoginDialog(Context context, int layoutStyle, LoginListener l,
	    String initialEmail, String initialPassword) {
	this(context, layoutStyle, l);
	this.initialEmail = initialEmail;
	this.initialPassword = initialPassword;
    }

    // DIALOG FUNCTIONS

    /** Called when the dialog is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// A null or empty title falls back to the string resource, and this happens before the header
	// is refreshed below.
	if (title == null || title.equals("")) {
	    title = context.getString(R.string.ttl420);
	}

	LoginButtonListener buttonListener = new LoginButtonListener();
	removeTitleBar();
	setContentView(R.layout.login_prompt_dialog);
	refreshHeader();

	positiveButton = setButton(R.id.buPositive, positiveLabel,
		buttonListener);
	negativeButton = setButton(R.id.buNegative, negativeLabel,
		buttonListener);
	menuButton = setImageButton(R.id.buMenu, 0, buttonListener);

	emailField = (EditText) findViewById(R.id.etEmail);
	// A null initial value, as left by the shorter constructors, gives an empty field.
	if (initialEmail != null) {
	    emailField.setText(initialEmail);
	} else {
	    emailField.setText("");
	}

	passwordField = (EditText) findViewById(R.id.etPassword);
	if (initialPassword != null) {
	    passwordField.setText(initialPassword);
	} else {
	    passwordField.setText("");
	}

    }

    // INNER CLASS: LoginButtonListener for handling responses
    private class LoginButtonListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
	    // Matching is by object identity, so it depends on the references assigned in onCreate.
	    if (v == menuButton) {
		LoginDialog.this.openContextMenu(findViewById(R.id.buMenu));
	    } else if (v == positiveButton) {
		// Both values are passed as typed and may be empty strings. The dialog closes only after
		// the callback returns; without a listener it just closes.
		if (listener != null)
		    listener.onSubmit(emailField.getText().toString(),
			    passwordField.getText().toString());
		dismiss();
	    } else if (v == negativeButton) {
		dismiss();
	    }
	}
    }
}
