/*
 * Builds the add-folder URL through AddItemRequest under the folders path. getResponse sends it
 * with execute and wraps the stored reply string in an AddFolderResponse.
 */
package app.sync;

import app.ralvizo.api.exception.ApiException;
import app.ralvizo.api.session.ExpiringHash;
import app.response.AddFolderResponse;

import com.galnerex.android.ralvizo.data.RalvizoFolder;

/**
 * A request to add a folder with the given name.
 */
public class AddFolderRequest extends AddItemRequest {

	public AddFolderRequest(ExpiringHash key_holder, RalvizoFolder item) throws ApiException {
		super(key_holder, "folders", item);
	}

	public AddFolderResponse getResponse() {
		execute();
		return new AddFolderResponse(response);
	}
}
