package app.ralvizo.api;

import app.ralvizo.api.exception.ApiException;
import app.ralvizo.api.parse.TasksParser;
import app.ralvizo.api.session.ExpiringHash;

import com.galnerex.android.ralvizo.data.SyncMarker;
import com.galnerex.android.ralvizo.data.SyncState;
import com.galnerex.android.ralvizo.data.TaskFilter;
import com.galnerex.android.ralvizo.data.RalvizoContext;
import com.galnerex.android.ralvizo.data.RalvizoFolder;
import com.galnerex.android.ralvizo.data.RalvizoGoal;
import com.galnerex.android.ralvizo.data.RalvizoLocation;
import com.galnerex.android.ralvizo.data.RalvizoTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Server calls that take the ExpiringHash returned by login. In RalvizoApiImpl, a failed response
 * with error code 0 makes a call return null instead of throwing.
 */
public interface RalvizoApi {
    /**
     * Parameters bind by position: RalvizoApiImpl uses the fifth as the ExpiringHash key and
     * passes the eighth to the token request.
     */
    ExpiringHash login(
            String userid, String pwd, String appid, String appToken, String safeUrl, String userId, String encrypted, String hashKey) throws ApiException;
    SyncState getAccountInformation(ExpiringHash expiringHash) throws ApiException;
    TasksParser.TasksResult getTodosList(ExpiringHash expiringHash, TaskFilter taskFilter) throws ApiException;
    String md5Hex(String paramUser);
    String getKey(String userId, String key, String AppId, String safeUrl) throws ApiException;
    ArrayList<SyncMarker> getDeletedTodos(ExpiringHash mExpiringHash, long param1) throws ApiException ;
    /**
     * Declares no ApiException, yet RalvizoApiImpl still raises one unchecked from this and the
     * other single-item add calls.
     */
    ArrayList<RalvizoContext> addContext(ExpiringHash mExpiringHash, RalvizoContext newTodoContext);
    ArrayList<RalvizoFolder> addFolder(ExpiringHash mExpiringHash, RalvizoFolder newTodoFolder);
    ArrayList<RalvizoGoal> addGoal(ExpiringHash mExpiringHash, RalvizoGoal newTodoGoal);
    ArrayList<RalvizoLocation> addLocation(ExpiringHash mExpiringHash, RalvizoLocation newToodoLocation);
    List<RalvizoTask> addTodos(ExpiringHash mExpiringHash, String todosListString) throws ApiException;
    ArrayList<RalvizoContext> getContexts(ExpiringHash expiringHash) throws ApiException;
    List<String> deleteTodos(ExpiringHash expiringHash, String insertedMarkersString) throws ApiException ;
    ArrayList<RalvizoFolder> getFolders(ExpiringHash expiringHash) throws ApiException;
    List<RalvizoTask> editTodos(ExpiringHash expiringHash, String editedTodosListString) throws ApiException;
    ArrayList<RalvizoGoal> getGoals(ExpiringHash expiringHash) throws ApiException;
    ArrayList<RalvizoLocation> getLocations(ExpiringHash expiringHash) throws ApiException;
}
