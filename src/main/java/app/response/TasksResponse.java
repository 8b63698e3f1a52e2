/*
 * Gives the tasks reply its own type and passes the raw string to Response unchanged.
 */
package app.response;

/**
 * Response with no extra accessors; parsing happens in Response.
 */
public class TasksResponse extends Response {
	
	public TasksResponse(String response) {
		super(response);
	}
}
