package app.sync;

import app.response.Response;
import app.response.LocationsResponse;
import app.ralvizo.api.exception.ApiException;
import app.ralvizo.api.session.ExpiringHash;

/**
 * A request to get a user's list of locations
 */
public class GetLocationsRequest extends ApiRequest{

	/**
	 * Creates a new request to view locations
	 * 
	 * @param key_holder The holder of the authentication token.
	 * @throws ApiException if the authentication key is blank.
	 */
	public GetLocationsRequest(ExpiringHash key_holder) throws ApiException {
		
		// This variable will contain our authentication token
		String key = key_holder.getHash();
		
		// We build the request URL
		url = baseUrl + "locations/get.php?";

		// A blank key throws, unlike the task requests, which just leave the key out.
		if(key != null && !key.trim().equals("")) {
			url += ";key="+key;			
		} else 
			throw new ApiException("The authentication key can not be blank!"); 

		// We require XML feedback
		url += ";f=xml";
		
	}

	/**
	 * Every call sends the request again.
	 */
	public LocationsResponse getResponse() {
		execute();
		return new LocationsResponse(response);
	}
	
}
