/*
 * Gives the add-location reply its own type and passes the raw string to Response unchanged.
 */
package app.response;

/**
 * Response with no extra accessors; parsing happens in Response.
 */
public class AddLocationResponse extends Response {
	
	public AddLocationResponse(String response) {
		super(response);
	}
}
