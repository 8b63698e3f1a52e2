/*
 * Builds the add-location URL through AddItemRequest under the locations path. getResponse sends
 * it with execute and wraps the stored reply string in an AddLocationResponse.
 */
package app.sync;

import app.ralvizo.api.exception.ApiException;
import app.ralvizo.api.session.ExpiringHash;
import app.response.AddLocationResponse;

import com.galnerex.android.ralvizo.data.RalvizoLocation;

/**
 * A request to add a location with the given name.
 */
public class AddLocationRequest extends AddItemRequest {

	public AddLocationRequest(ExpiringHash key_holder, RalvizoLocation item) throws ApiException {
		super(key_holder, "locations", item);
	}

	public AddLocationResponse getResponse() {
		execute();
		return new AddLocationResponse(response);
	}
}
