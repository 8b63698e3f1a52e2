/*
 * Builds the add-context URL through AddItemRequest under the contexts path. getResponse sends it
 * with execute and wraps the stored reply string in an AddContextResponse.
 */
package app.sync;

import app.ralvizo.api.exception.ApiException;
import app.ralvizo.api.session.ExpiringHash;
import app.response.AddContextResponse;

import com.galnerex.android.ralvizo.data.RalvizoContext;

/**
 * A request to add a context with the given name.
 */
public class AddContextRequest extends AddItemRequest {

	public AddContextRequest(ExpiringHash key_holder, RalvizoContext item) throws ApiException {
		super(key_holder, "contexts", item);
	}

	public AddContextResponse getResponse() {
		execute();
		return new AddContextResponse(response);
	}
}
