/*
 * Gives the add-context reply its own type and passes the raw string to Response unchanged.
 */
package app.response;

/**
 * Response with no extra accessors; parsing happens in Response.
 */
public class AddContextResponse extends Response {
	
	public AddContextResponse(String response) {
		super(response);
	}
}
