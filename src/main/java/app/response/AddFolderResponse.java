/*
 * Gives the add-folder reply its own type and passes the raw string to Response unchanged.
 */
package app.response;

/**
 * Response with no extra accessors; parsing happens in Response.
 */
public class AddFolderResponse extends Response {
	
	public AddFolderResponse(String response) {
		super(response);
	}
}
