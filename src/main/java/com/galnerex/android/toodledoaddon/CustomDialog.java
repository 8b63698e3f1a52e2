/*
 * Base class for the app's dialogs with a custom header. A subclass sets a layout, then
 * setTitleAndIcon or refreshHeader writes the stored title and icon into tvTitle and icon and
 * registers the buMenu button for a context menu. That menu carries feedback, help and theme
 * items, and onContextItemSelected routes their ids to Utilities. The menu key opens the same
 * menu, and menu selections the framework leaves unhandled fall back to that routing. An optional
 * listener is told when the dialog stops.
 */
package com.galnerex.android.toodledoaddon;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.ralvizo.api.session.Utilities;

public abstract class CustomDialog extends Dialog {
    protected Context context;
    protected int theme = R.style.MyTheme_Dialog_Dark;
    protected String title = "";
    protected int iconResId = android.R.drawable.ic_dialog_info;
    /**
     * Shown as the context menu header; a subclass may replace the value set in the constructor.
     */
    protected String headerTitle;
    /**
     * Empty means no option is selected. A non-empty value makes the menu offer item 290, which
     * opens the help page for this value.
     */
    protected String selectedOption = "";
	private OnStopListener onStopListener;
	
    public CustomDialog(Context context, int theme) {
		super(context,theme);
		this.context = context;
		this.theme = theme;       
		headerTitle = context.getString(R.string.cmt110);
	   	context.getString(R.string.btn_ok);
		context.getString(R.string.btn_cancel);
    }
    
	/**
	 * Returns the button found by id, or null if the layout lacks it. A null text leaves text and
	 * visibility unchanged, an empty text hides the button, and any other text is set and shown.
	 * If setup throws, the button is hidden.
	 */
	public Button setButton(int buttonId, String buttonText, View.OnClickListener clickListener) {
		/* Set a button listener */
    	Button button = (Button) this.findViewById(buttonId);
    	
    	if (button != null) {
    		try {
    			if (clickListener != null) { button.setOnClickListener(clickListener); }
    	   		if (buttonText != null) { 
    	   			if (!buttonText.equals("")) {
    	   				button.setText(buttonText);
    	   				button.setVisibility(View.VISIBLE);
    	   			} else button.setVisibility(View.GONE);
    	   		}
    		} catch (Exception e) {
    			button.setVisibility(View.GONE);
    			Log.e("CustomDialog", "setCustomButton: Error: " + e);
    		}
    	}
    	return button;
	}
	
	/**
	 * Unlike setButton, a button that is found is always made visible. An image id of 0 keeps its
	 * current image.
	 */
	public ImageButton setImageButton(int buttonId, int imageResId, View.OnClickListener clickListener) {
		/* Set a button listener */
    	ImageButton button = (ImageButton) this.findViewById(buttonId);
    	
    	if (button != null) {
    		try {
    			if (clickListener != null) { button.setOnClickListener(clickListener); }
    	   		if (imageResId != 0) { button.setImageResource(imageResId); }
    	   		button.setVisibility(View.VISIBLE);
    		} catch (Exception e) {
    			button.setVisibility(View.GONE);
    			Log.e("CustomDialog", "setCustomImageButton: Error: " + e);
    		}
    	}
    	return button;
	}
	
	public void removeTitleBar() {
		try {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {
			Log.e("CustomDialog", "removeDialogTitleBar: Error removing title: " + e);
		}
	}
	
	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}
	
	public void setTitleText(String title) {
		this.title = title;
	}
	
	/**
	 * A null title or a zero icon id keeps the stored value, and the header is refreshed either
	 * way.
	 */
	public void setTitleAndIcon(String title, int iconResId) {
		if (title != null) { this.setTitleText(title); }
		if (iconResId != 0) { this.setIconResId(iconResId); }
		this.refreshHeader();
	}
	
	/**
	 * Each step has its own try, so a layout without a title view, icon or menu button still gets
	 * the other steps. Call this only after the content view is set, since the views are looked up
	 * by id.
	 */
	public void refreshHeader () {
	   try {
		  ((TextView) this.findViewById(R.id.tvTitle)).setText(title);
	   } catch (Exception e) {
	  	 Log.e("CustomDialog", "updateTitle: Error updating title: " + e);
	   }
	
	   try {
		  ((ImageView) this.findViewById(R.id.icon)).setImageResource(iconResId);
	   } catch (Exception e) {
	  	 Log.e("CustomDialog", "updateTitle: Error updating icon: " + e);
	   }
	   
       try {
    	  registerForContextMenu(this.findViewById(R.id.buMenu));
       } catch (Exception e) {
    	  Log.e("CustomDialog", "updateTitle: Error registering more menu button for context menu: " + e);
       }
	}

	/* called whenever a context menu item is selected */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

    	// Only items the superclass did not handle are routed here; an unknown id returns the
    	// superclass result.
    	boolean isItemSelected = super.onContextItemSelected(item);
    	
    	if (!isItemSelected) {
    		if (item.getItemId() == 290) {
    			Utilities.openHelpPage(context, selectedOption);
    			return true;
    		}
    		if (item.getItemId() == 293) {
    			Utilities.openHelpPage(context, null);
    			return true;
   			}
    		if (item.getItemId() == 299) {
    			Utilities.showThemeDialog(context, theme);
    			return true;
   			}
    		if (item.getItemId() == 295) {
    			Utilities.sendDefaultFeedback(context);
    			return true;
   			}
    	}
    	
    	return isItemSelected;
    }
    
    
    /* Creates the context menu items */
    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	menu.setHeaderTitle(headerTitle);
    	
       	if (v.getId() == R.id.buMenu) {
    			menu.add(0, 295, 0, context.getString(R.string.mnu295));

       			if (!selectedOption.equals("")) {
   					menu.add(0, 290, 0, context.getString(R.string.mnu290));
   				} else {
   					menu.add(0, 293, 0, context.getString(R.string.mnu293));
   				}
   				// These ids match onContextItemSelected: 295 sends feedback, 290 or 293 opens
   				// help, and 299 opens the theme dialog.
   				menu.add(0, 299, 0,context.getString(R.string.mnu299));
    		}
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
    	// We don't use the options menu, we use context menus
    	openContextMenu(this.findViewById(R.id.buMenu));
    	// Returning false keeps the options menu from showing, so the menu key only opens the
    	// context menu.
    	return false;
    }
    

    @Override
    public boolean onMenuItemSelected (int featureId, MenuItem item) {
    	boolean result = super.onMenuItemSelected(featureId,item);
    	// Falls back to the context routing when the framework's handling returns false, so a menu
    	// item id still reaches the help, theme or feedback action.
    	if (!result) {result = this.onContextItemSelected(item);}
    	return result;
    }
    
	@Override
	protected void onStop () {
		// The listener runs after the superclass stop handling; when no listener is set, nothing
		// extra happens.
		super.onStop();
		if (onStopListener!=null) {
			onStopListener.onStopped();
		}
	}

	/**
	 * This listener can be implemented to be notified when this dialog is
	 * stopped.
	 */
	public interface OnStopListener {
		/**
		 * Called when the dialog is stopped.
		 */
		public abstract void onStopped();
	}		
	
    
    /**
       * Allow callers to set this dialog's title. Override this to provide your own. Call refreshHeader to update the header with this title.
       */
      @Override
      public void setTitle(CharSequence textValue) {
          title = (String) textValue;
      }
      
      @Override
      public void setTitle(int titleResId) {
          title = context.getString(titleResId);
      }
	

}
