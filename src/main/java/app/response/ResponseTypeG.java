package app.response;

/**
 * Response with no extra accessors; parsing happens in Response.
 */
public class ResponseTypeG extends Response {
	
	public ResponseTypeG(String response) {
		super(response);
	}
}
