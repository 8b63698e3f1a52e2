package app.response;

/**
 * Response with no extra accessors; parsing happens in Response.
 */
public class ResponseTypeE extends Response {
	
	public ResponseTypeE(String response) {
		super(response);
	}
}
