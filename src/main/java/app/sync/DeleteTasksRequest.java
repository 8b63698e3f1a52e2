package app.sync;

import app.response.Response;
import app.response.DeletedTasksResponse;
import app.ralvizo.api.session.ExpiringHash;

public class DeleteTasksRequest extends ApiRequest {

    public DeleteTasksRequest(ExpiringHash key_holder, String tasks) {

        method = "POST";

        // This variable will contain our authentication token
        String key = key_holder.getHash();

        // We build the request URL
        url = baseUrl + "tasks/delete.php?";

        // A blank key is left out of the URL rather than rejected.
        if (key != null && !key.trim().equals("")) {
            url += ";key="+key;
        }

        // The caller passes the task objects without brackets; they are wrapped here into a JSON
        // array.
        if (tasks != null && !tasks.equals("")) {
            url += ";tasks=[" + tasks + "]";
        }

        // We require XML feedback
        url += ";f=xml";
    }

    public DeletedTasksResponse getResponse() {
        execute();
        return new DeletedTasksResponse(response);
    }
}
