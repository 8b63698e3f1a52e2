package app.ralvizo.api.session;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class Tools {

	/**
	 * Returns the current date and time as YYYY-MM-DD HH:MM
	 * 
	 * @return the formatted date/time of "now".
	 */	
    public static String currentDateTime() {
    		
    	return formatDate(System.currentTimeMillis());
    	
	}

	
    /**
	 * Uses the default date/time format (YYYY-MM-DD HH:MM) to create a readable date/time string.
	 * 
	 * @param dateAndTimeToFormat - The date that is to be written with a readable date format.
	 * @return The date as a YYYY-MM-DD HH:MM formatted date/time string.
	 */
    public static String formatDate(long dateAndTimeToFormat) {
    	
    	return formatDateWith(dateAndTimeToFormat, null);
    	
    }
	

    
    /**
	 * Uses the given or the default date/time format (YYYY-MM-DD HH:MM) to create a readable date/time string.
	 * 
	 * @param dateAndTimeToFormat - The date that is to be written with a readable date format.
	 * @param format: Pass in a SimpleDateFormat object, if you have one. Otherwise pass in null and the default YYYY-MM-DD HH:MM format will be used.
	 * @return The formatted date/time string, or "(no date)" for 0.
	 */
    public static String formatDateWith(long dateAndTimeToFormat, SimpleDateFormat format) {
    	    	
    	// Zero means "no date", so it is never shown as the 1970 epoch.
    	if (dateAndTimeToFormat == 0) {
    		return "(no date)";
    	}
    	else {
    		
    		SimpleDateFormat formatToUse;
    		if (format == null) {
    			// A new formatter is built on each call because SimpleDateFormat is not
    			// thread-safe. It uses the default time zone and locale.
    			formatToUse = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    		}
    		else {
    			// A passed-in format is used as is, so a shared instance must not be used from
    			// several threads at once.
    			formatToUse = format;
    		}

    	    return formatToUse.format(new Date(dateAndTimeToFormat));
    		
    	}

    }
        
    
    
	/**
	 * Writes one line per frame, each starting with a newline, and ex must not be null. Frames of
	 * any cause are not included, and the line number is negative when unknown.
	 */
	public static String stackTraceToString(Exception ex) {
		
        StackTraceElement[] stackTraceElements = ex.getStackTrace(); 
        
        StringBuilder traceText = new StringBuilder();
        
        for(StackTraceElement element : stackTraceElements) { 
                traceText.append("\nError in " + element.getMethodName() + " on line " + element.getLineNumber() + " of file " + element.getFileName() + "."); 
        } 

        return traceText.toString();
        
    }


	public static boolean isNetworkAvailable(Context ctx) {

    	boolean networkUp = false;

    	try {
			ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			// This only checks that an active network exists, not that it reaches the internet.
			// Any exception reports false.
			networkUp = (conMgr.getActiveNetworkInfo() != null);
		} catch (Exception e) {
			Log.e("Tools", "isNetworkAvailable: ERROR: " + e);
		}

		return networkUp;

    }


}
