/*
 * Builds a POST call to the tasks edit endpoint. The URL carries the key, the task array and a
 * fields list that is found by scanning the task text. getResponse sends it and wraps the reply as
 * tasks.
 */
package app.sync;

import app.response.Response;
import app.response.TasksResponse;
import app.ralvizo.api.session.ExpiringHash;

public class EditTasksRequest extends ApiRequest {

    public EditTasksRequest(ExpiringHash key_holder, String tasks) {

        method = "POST";

        // This variable will contain our authentication token
        String key = key_holder.getHash();

        // We build the request URL
        url = baseUrl + "tasks/edit.php?";

        if (key != null && !key.trim().equals("")) {
            url += ";key="+key;
        }

        StringBuffer fields = new StringBuffer();

        // tasks must be non-null, since contains is called on it directly. A name matches only
        // when quoted and followed by an encoded colon, so "duedate" never matches inside
        // "duedatemod". For example, {"id"%3A5,"note"%3A"x"} adds ",note".
        if(tasks.contains("\"tag\"%3A")) fields.append(",tag");

        if(tasks.contains("\"folder\"%3A")) fields.append(",folder");

        if(tasks.contains("\"context\"%3A")) fields.append(",context");

        if(tasks.contains("\"goal\"%3A")) fields.append(",goal");

        if(tasks.contains("\"location\"%3A")) fields.append(",location");

        if(tasks.contains("\"parent\"%3A")) fields.append(",parent");

        if(tasks.contains("\"priority\"%3A")) fields.append(",priority");

        if(tasks.contains("\"status\"%3A")) fields.append(",status");

        if(tasks.contains("\"star\"%3A")) fields.append(",star");

        if(tasks.contains("\"duration\"%3A")) fields.append(",duration");

        if(tasks.contains("\"reminder\"%3A")) fields.append(",reminder");

        if(tasks.contains("\"startdate\"%3A")) fields.append(",startdate");

        if(tasks.contains("\"starttime\"%3A")) fields.append(",starttime");

        if(tasks.contains("\"duedate\"%3A")) fields.append(",duedate");

        if(tasks.contains("\"duetime\"%3A")) fields.append(",duetime");

        if(tasks.contains("\"duedatemod\"%3A")) fields.append(",duedatemod");

        if(tasks.contains("\"repeat\"%3A")) fields.append(",repeat");

        if(tasks.contains("\"repeatFrom\"%3A")) fields.append(",repeatFrom");

        if(tasks.contains("\"length\"%3A")) fields.append(",length");

        if(tasks.contains("\"note\"%3A")) fields.append(",note");

        if(tasks.contains("\"meta\"%3A")) fields.append(",meta");

        url += ";tasks=[" + tasks + "]";

        // This drops the leading comma, so ",tag,star" becomes "tag,star". When no name matched,
        // the fields parameter is left out.
        if (fields.length() > 1) {
            url += ";fields=" + fields.substring(1);
        }

        // We require XML feedback
        url += ";f=xml";
    }

    public TasksResponse getResponse() {
        // execute catches its own errors, so response can still be null when it is wrapped.
        execute();
        return new TasksResponse(response);
    }
}
