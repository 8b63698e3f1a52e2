/*
 * Builds an about box on top of CustomDialog. onCreate reads the app label and version from the
 * package manager, lays out the about_box view, fills the name, version and optional mode fields,
 * and picks the orientation of the contact rows from the screen width in dp. The header's menu
 * button opens a context menu with feedback and help items, and the OK button dismisses the
 * dialog.
 */
package com.galnerex.android.toodledoaddon;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AboutDialog extends CustomDialog {
	
	private Button closeButton;
	private ImageButton menuButton;
	private        String           logTag = "aboutDialog";
	
	public AboutDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void onCreate(Bundle savedBundle) {
		super.onCreate(savedBundle);

        // Replaces the header title set by the base constructor, so the context menu built in
        // onCreateContextMenu shows this string.
        headerTitle = context.getString(R.string.cmt120);

        ButtonClickListener clickListener = new ButtonClickListener();
        PackageInfo packageInfo;
        // These defaults are shown if the lookup below throws; any value assigned before the
        // failure is kept.
        String name = "?";
    	String version = "";
    	String mode = "";

        try {
        	packageInfo = this.getContext().getApplicationContext().getPackageManager().getPackageInfo(this.getContext().getApplicationContext().getPackageName(),0);
        	name = this.getContext().getApplicationContext().getString(packageInfo.applicationInfo.labelRes);
        	// Splits the version name at underscores: "2.1_beta" gives version "2.1" and mode
        	// ".beta". With no underscore, mode stays empty and tvMode keeps its layout text.
        	String[] s = packageInfo.versionName.split("_");
        	version = s[0];
        	if (s.length > 1) mode = "." + s[1];
        } 
	    catch (Exception e) {
		   Log.e(logTag, "Package name not found", e);
	    }	    

        // Must come before setContentView, because a window feature can only be requested before
        // content is added.
        removeTitleBar();
        setContentView(R.layout.about_box);
		// Runs after setContentView because it looks up the header views and registers buMenu for
		// the context menu, and those views exist only once the layout is set. Passing 0 as the
		// image below keeps the layout's image.
		setTitleAndIcon(name, R.mipmap.ic_launcher); 		
	    closeButton = super.setButton(R.id.bOK, context.getString(R.string.btn_ok), clickListener);
		menuButton = super.setImageButton(R.id.buMenu, 0, clickListener);

		
		((TextView) this.findViewById(R.id.tvName)).setText(name);
		((TextView) this.findViewById(R.id.tvVersion)).setText(version);
    	if (!mode.equals("")) {
    		((TextView) this.findViewById(R.id.tvMode)).setText(mode);
    	}
    		
    	TextView tvTranslater = ((TextView) this.findViewById(R.id.tvTranslater));
    	LinearLayout llEmailAddress = ((LinearLayout) this.findViewById(R.id.llEmailAddress));
    	LinearLayout llWebSite = ((LinearLayout) this.findViewById(R.id.llWebSite));
    	LinearLayout llTranslater = ((LinearLayout) this.findViewById(R.id.llTranslater));

    	// Hides the translator row when the layout gives its text view no text.
    	if (tvTranslater.getText().equals("")) {
    		llTranslater.setVisibility(View.GONE);
    	}

		try {
    		float scale = this.getContext().getResources().getDisplayMetrics().density;
    		// Converts the width to dp. A 1080-pixel screen at density 2.625 is about 411 dp,
    		// below 435, so the rows stack vertically.
    		float dpWidth = this.getContext().getResources().getDisplayMetrics().widthPixels / scale;
    		float mediaQueryWidth = 435;
    		if (dpWidth > mediaQueryWidth) {
    	    	llEmailAddress.setOrientation(LinearLayout.HORIZONTAL);
    	    	llWebSite.setOrientation(LinearLayout.HORIZONTAL);
    	    	llTranslater.setOrientation(LinearLayout.HORIZONTAL);
    		} else {
    	    	llEmailAddress.setOrientation(LinearLayout.VERTICAL);
    	    	llWebSite.setOrientation(LinearLayout.VERTICAL);
    	    	llTranslater.setOrientation(LinearLayout.VERTICAL);
    		}
		} catch (Exception e) {
		  	 Log.e(logTag, "onCreate: Error setting orientation: " + e);
    	}

    }
  
    /* Creates the context menu items */
    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	menu.setHeaderTitle(headerTitle);
    	
       	if (v.getId() == R.id.buMenu) {
    			menu.add(0, 295, 0, context.getString(R.string.mnu295));

       			// Adds item 290 when an option is selected and 293 otherwise; unlike the base
       			// menu, no 299 item is added. CustomDialog.onContextItemSelected handles the
       			// chosen item.
       			if (!selectedOption.equals("")) {
   					menu.add(0, 290, 0, context.getString(R.string.mnu290));
   				} else {
   					menu.add(0, 293, 0, context.getString(R.string.mnu293));
   				}
    		}
    }
    
	/* Click listener for the buttons */
	private class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Compares by identity with the views that setButton and setImageButton returned in
			// onCreate.
			if (v == menuButton) {
		    	AboutDialog.this.openContextMenu(AboutDialog.this.findViewById(R.id.buMenu));
			} else if (v == closeButton) {
				AboutDialog.this.dismiss();
			}
		}
	}
}
