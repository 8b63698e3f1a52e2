/*
 * Builds the add-goal URL through AddItemRequest under the goals path. getResponse sends it with
 * execute and wraps the stored reply in an AddGoalResponse.
 */
package app.sync;

import app.ralvizo.api.exception.ApiException;
import app.ralvizo.api.session.ExpiringHash;
import app.response.AddGoalResponse;

import com.galnerex.android.ralvizo.data.RalvizoGoal;

/**
 * A request to add a goal with the given name.
 */
public class AddGoalRequest extends AddItemRequest {

	public AddGoalRequest(ExpiringHash key_holder, RalvizoGoal item) throws ApiException {
		super(key_holder, "goals", item);
	}

	public AddGoalResponse getResponse() {
		execute();
		return new AddGoalResponse(response);
	}
}
