/*
 * Wraps a raw server reply and parses it once, at construction, to set the success flag, error
 * code and error message. Subclasses later read their own values from rawResponse.
 */
package app.response;

import android.util.Log;

import app.sync.AppConfig;
import app.ralvizo.api.parse.ResponseParser;

public abstract class Response {
	
	protected boolean success =false;
	protected String  errorMessage ="";
	protected int     errorCode = 0;
	protected String  rawResponse;
	
	public Response(String rawResponse) {
		if (AppConfig.debug) {
			Log.d("Response", "Response:"+rawResponse);
		}
			
		this.rawResponse = rawResponse;
		ResponseParser parser = new ResponseParser(rawResponse);
		// Success depends only on whether the parser reports an error message. On failure, the
		// parser's code and message are copied and logged.
		this.success = parser.getErrorMessage()==null;
		if (success) {
		  this.errorMessage = "";
		  this.errorCode = 0;
		} else {
		  this.errorMessage = parser.errorMessage;
		  this.errorCode = parser.errorCode;
		  Log.e("Response","ERROR ("+errorCode+") "+errorMessage);
		}
	}
	public int getErrorCode() {
		return errorCode;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}

	public String getRawResponse() {
		return rawResponse;
	}

	public boolean isSuccess() {
		return success;
	}
}
