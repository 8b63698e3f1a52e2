package app.response;

/**
 * Response with no extra accessors; parsing happens in Response.
 */
public class ResponseTypeH extends Response {
	
	public ResponseTypeH(String response) {
		super(response);
	}
}
