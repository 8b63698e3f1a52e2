package app.response;

/**
 * Response with no extra accessors; parsing happens in Response.
 */
public class ResponseTypeA extends Response {
	
	public ResponseTypeA(String response) {
		super(response);
	}
}
