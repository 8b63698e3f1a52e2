/*
 * Returns the text between <userid> and </userid> from a successful reply, else throws the stored
 * error.
 */
package app.response;

import app.ralvizo.api.exception.ApiException;

public class UserIdResponse extends Response {
	
	public UserIdResponse(String response) {
		super(response);
	}
	
	public String getUserId() throws ApiException {
		if (isSuccess()) {
		   // Adding 8 skips "<userid>".
		   return rawResponse.substring(rawResponse.indexOf("<userid>")+8,rawResponse.indexOf("</userid>"));
		} else {
			throw new ApiException(this.errorCode,this.errorMessage);
		}
	}
}
