/*
 * Gives the add-goal reply its own type and passes the raw string to Response unchanged.
 */
package app.response;

/**
 * Response with no extra accessors; parsing happens in Response.
 */
public class AddGoalResponse extends Response {
	
	public AddGoalResponse(String response) {
		super(response);
	}
}
