/*
 * Returns the text between <token> and </token> from a successful reply. Otherwise it throws
 * ApiException carrying the stored error.
 */
package app.response;

import app.ralvizo.api.exception.ApiException;

public class TokenResponse extends Response {
	
	public TokenResponse(String response) {
		super(response);
	}
	
	public String getToken() throws ApiException {
		if (isSuccess()) {
		   if (rawResponse == null || rawResponse.indexOf("<token>") < 0)
			   throw new ApiException(100,"Unknown error, no token found.");
		   // Adding 7, the length of "<token>", starts just past the tag: "<token>ab</token>"
		   // yields "ab".
		   return rawResponse.substring(rawResponse.indexOf("<token>")+7,rawResponse.indexOf("</token>"));
			
		} else {
			throw new ApiException(this.errorCode,this.errorMessage);
		}
	}
}
