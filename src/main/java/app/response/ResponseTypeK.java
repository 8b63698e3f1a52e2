package app.response;

/**
 * Response with no extra accessors; parsing happens in Response.
 */
public class ResponseTypeK extends Response {
	
	public ResponseTypeK(String response) {
		super(response);
	}
}
