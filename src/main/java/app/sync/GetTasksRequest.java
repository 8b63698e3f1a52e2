package app.sync;

import app.response.Response;
import app.response.TasksResponse;
import app.ralvizo.api.session.ExpiringHash;
import com.galnerex.android.ralvizo.data.TaskFilter;

/**
 * An API request to retrieve tasks from Ralvizo   
 */
public class GetTasksRequest extends ApiRequest {
	
	/**
	 * Creates a new request to view tasks
	 * 
	 * @param key_holder The holder of the authentication token.
	 * @param filter The list criteria of the request, may be null. 
	 */
	public GetTasksRequest(ExpiringHash key_holder, TaskFilter filter) {
		
		// This variable will contain our authentication token
		String key = key_holder.getHash();
		
		// We build the request URL
		url = baseUrl + "tasks/get.php?f=xml";		

		// "f=xml" is already in the URL, so each parameter after it starts with ';'.
		if(key != null && !key.trim().equals("")) {
			url += ";key="+key;
		}
		
		// The filter's string is appended as it is, so it has to start with its own separator.
		if (filter != null) {
			url += filter.toQueryString();
		}
	}

	public TasksResponse getResponse() {
		execute();
		return new TasksResponse(response);
	}

}
