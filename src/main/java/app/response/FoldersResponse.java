/*
 * Gives the folder list reply its own type and passes the raw string to Response unchanged.
 */
package app.response;

/**
 * Response with no extra accessors; parsing happens in Response.
 */
public class FoldersResponse extends Response {
	
	public FoldersResponse(String response) {
		super(response);
	}
}
