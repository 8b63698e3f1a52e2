package app.response;

/**
 * Response with no extra accessors; parsing happens in Response.
 */
public class ResponseTypeI extends Response {
	
	public ResponseTypeI(String response) {
		super(response);
	}
}
