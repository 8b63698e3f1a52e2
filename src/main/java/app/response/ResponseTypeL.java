package app.response;

/**
 * Response with no extra accessors; parsing happens in Response.
 */
public class ResponseTypeL extends Response {
	
	public ResponseTypeL(String response) {
		super(response);
	}
}
