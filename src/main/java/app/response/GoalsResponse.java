/*
 * Gives the goal list reply its own type and passes the raw string to Response unchanged.
 */
package app.response;

/**
 * Response with no extra accessors; parsing happens in Response.
 */
public class GoalsResponse extends Response {
	
	public GoalsResponse(String response) {
		super(response);
	}
}
