package app.response;

/**
 * Response with no extra accessors; parsing happens in Response.
 */
public class ResponseTypeC extends Response {
	
	public ResponseTypeC(String response) {
		super(response);
	}
}
