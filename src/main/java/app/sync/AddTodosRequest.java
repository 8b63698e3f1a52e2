/*
 * Builds a POST to tasks/add.php that carries the whole batch of tasks in one array parameter.
 * getResponse sends it and wraps the reply.
 */
package app.sync;

import app.response.TasksResponse;
import app.ralvizo.api.session.ExpiringHash;

/**
 * A request to add tasks. The tasks are the URL-encoded task objects, without brackets, as
 * RalvizoTask.toString builds them.
 */
public class AddTodosRequest extends ApiRequest {

    public AddTodosRequest(ExpiringHash key_holder, String tasks) {
        method = "POST";
        String key = key_holder.getHash();
        url = baseUrl + "tasks/add.php?";
        // A blank or null key is left out of the URL rather than rejected.
        if (key != null && !key.trim().equals("")) {
            url += ";key=" + key;
        }
        // The batch goes in between brackets as given, with no further encoding here; "t1,t2"
        // gives ;tasks=[t1,t2].
        url += ";tasks=[" + tasks + "]";
        url += ";f=xml";
    }

    public TasksResponse getResponse() {
        execute();
        return new TasksResponse(response);
    }
}
