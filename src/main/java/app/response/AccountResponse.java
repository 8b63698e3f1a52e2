/*
 * Gives the account reply its own type and passes the raw string to Response unchanged.
 */
package app.response;

/**
 * Response with no extra accessors; parsing happens in Response.
 */
public class AccountResponse extends Response {
	
	public AccountResponse(String response) {
		super(response);
	}
}
