package app.response;

/**
 * Response with no extra accessors; parsing happens in Response.
 */
public class ResponseTypeD extends Response {
	
	public ResponseTypeD(String response) {
		super(response);
	}
}
