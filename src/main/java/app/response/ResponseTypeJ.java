package app.response;

/**
 * Response with no extra accessors; parsing happens in Response.
 */
public class ResponseTypeJ extends Response {
	
	public ResponseTypeJ(String response) {
		super(response);
	}
}
