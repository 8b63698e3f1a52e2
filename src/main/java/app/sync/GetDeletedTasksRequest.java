package app.sync;

import app.response.Response;
import app.response.DeletedTasksResponse;
import app.ralvizo.api.session.ExpiringHash;

/**
 * A request to get a user's list of deleted tasks.
 */
public class GetDeletedTasksRequest extends ApiRequest {

    /**
     * Creates a new request to view deleted tasks.
     *
     * @param key_holder The holder of the authentication token.
     * @param after Only tasks deleted after this timestamp are listed, if greater than 0.
     */
    public GetDeletedTasksRequest(ExpiringHash key_holder, long after) {

        // This variable will contain our authentication token
        String key = key_holder.getHash();

        // We build the request URL
        url = baseUrl + "tasks/deleted.php?";

        // A blank key is left out of the URL rather than rejected.
        if (key != null && !key.trim().equals("")) {
            url += ";key="+key;
        }

        // Zero or a negative value leaves out "after", so all deleted tasks are requested.
        if (after > 0) {
            url += ";after="+String.valueOf(after);
        }

        // We require XML feedback
        url += ";f=xml";
    }

    public Response getResponse() {
        execute();

        return new DeletedTasksResponse(response);
    }

}
