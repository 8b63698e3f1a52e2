package app.response;

/**
 * Response with no extra accessors; parsing happens in Response.
 */
public class ResponseTypeB extends Response {
	
	public ResponseTypeB(String response) {
		super(response);
	}
}
