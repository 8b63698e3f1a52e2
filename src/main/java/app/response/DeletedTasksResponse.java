/*
 * Gives the deleted tasks reply its own type and passes the raw string to Response unchanged.
 */
package app.response;

/**
 * Response with no extra accessors; parsing happens in Response.
 */
public class DeletedTasksResponse extends Response {
	
	public DeletedTasksResponse(String response) {
		super(response);
	}
}
