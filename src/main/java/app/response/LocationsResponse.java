/*
 * Gives the location list reply its own type and passes the raw string to Response unchanged.
 */
package app.response;

/**
 * Response with no extra accessors; parsing happens in Response.
 */
public class LocationsResponse extends Response {
	
	public LocationsResponse(String response) {
		super(response);
	}
}
