package app.sync;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The abstract class of all API requests classes. Performs methods that are necessary for every request and every kind of request.  
 */
public abstract class ApiRequest {
	
	/** The base URL of every request */
	protected String baseUrl = (AppConfig.useHttps) ? "https://" + AppConfig.host() + "/2/" : "http://" + AppConfig.host() + "/2/";
	
	/** This variable will contain the entire URL of the Ralvizo API request. Remember to set this before executing! */
	protected String url;
	
	/** This variable will contain the response from Ralvizo. */
	protected String response;
	
	/** The HTTP request method, or null to use the connection's default. */
	protected String method;
	
	/**
	 * Constructor sets default values.
	 */
	protected ApiRequest() {
		url = null;
		response = null;
        method = null;
		// Sets the same value as the field initializer.
		baseUrl = (!AppConfig.useHttps) ? "http://" + AppConfig.host() + "/2/" : "https://" + AppConfig.host() + "/2/";
    }
	
	/**
	 * This is what talks to Ralvizo. Fills <code>response</code> with an XML respons from Ralvizo.
	 */
	public synchronized void execute() {

        String line;

        try {
			// Credentials are masked before logging
			if (AppConfig.debugLogging) Log.v("Request", "exec: url="
					+ (url != null ? url.replaceAll("(key|sig|email|pass)=[^;&]*", "$1=***") : null));

            // A subclass must set url first; a null url throws here and only gets logged. A long
            // URL switches to POST, since the query goes in the body anyway.
            if (url.length() > 2000) {
                method = "POST";            
            }

			URL url_object = new URL(url);
			
			if (AppConfig.debugLogging && url.length() > 8000) {
				Log.w("Request", "exec: length of url="+url.length());
			}
			
			HttpURLConnection urlCon = (HttpURLConnection) url_object.openConnection();
            // Zero asks for the default chunk length.
            urlCon.setChunkedStreamingMode(0);

			urlCon.setUseCaches(false);
			urlCon.setDoInput(true);
			// With output on and no method set, HttpURLConnection sends a POST.
			urlCon.setDoOutput(true);

            if (method != null) {
                urlCon.setRequestMethod(method);
            }

			// The query part of the URL is sent as the request body
			OutputStreamWriter wr = new OutputStreamWriter(urlCon.getOutputStream());
			// Only the query part is written, so the parameters travel in the body while the
			// connection URL still carries them too.
			wr.write(url_object.getQuery());
			wr.flush();
			// The body is closed before the reply is read; closing it after the reply throws.
			wr.close();

			InputStreamReader inputstream = new InputStreamReader(urlCon.getInputStream());
			BufferedReader datain = new BufferedReader(inputstream);

			StringBuilder sb = new StringBuilder();
			while ((line = datain.readLine()) != null) {
				if (AppConfig.debugLogging) Log.d("Request", "exec:"+line);
				// Each line gets a newline back, so the response always ends with one.
				sb.append(line + "\n");
			}

			datain.close();

			response = sb.toString();

		} catch (Exception e) {
			Log.e("Request", "exec: Error: "+e); 
		}
	}
	
}
