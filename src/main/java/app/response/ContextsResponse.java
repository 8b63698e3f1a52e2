/*
 * Gives the context list reply its own type and passes the raw string to Response unchanged.
 */
package app.response;

/**
 * Response with no extra accessors; parsing happens in Response.
 */
public class ContextsResponse extends Response {
	
	public ContextsResponse(String response) {
		super(response);
	}
}
