/*
 * Declares the client's server operations. login turns credentials into an ExpiringHash, and every
 * other call except md5Hex and getKey takes that hash as its first argument. The bulk task calls
 * take their tasks as one prepared string rather than as objects.
 */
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
    ExpiringHash login(
            String userid, String sig, String appid, String appToken, String password, String vers, String device, String os) throws ApiException;
    SyncState getAccountInformation(ExpiringHash expiringHash) throws ApiException;
    TasksParser.TasksResult getTodosList(ExpiringHash expiringHash, TaskFilter taskFilter) throws ApiException;
    /**
     * Makes no server call; the implementation returns lowercase hex.
     */
    String md5Hex(String text);
    /**
     * Needs no ExpiringHash; it returns the user id of the account found by email and password.
     */
    String getKey(String appid, String sig, String email, String password) throws ApiException;
    /**
     * lastDeletedEdit is passed to the request as given, and one SyncMarker is returned per parsed
     * entry.
     */
    ArrayList<SyncMarker> getDeletedTodos(ExpiringHash expiringHash, long lastDeletedEdit) throws ApiException ;
    /**
     * Declares no ApiException, yet RalvizoApiImpl still raises one unchecked from this and the
     * other single-item add calls.
     */
    ArrayList<RalvizoContext> addContext(ExpiringHash expiringHash, RalvizoContext newTodoContext);
    ArrayList<RalvizoFolder> addFolder(ExpiringHash expiringHash, RalvizoFolder newTodoFolder);
    ArrayList<RalvizoGoal> addGoal(ExpiringHash expiringHash, RalvizoGoal newTodoGoal);
    ArrayList<RalvizoLocation> addLocation(ExpiringHash expiringHash, RalvizoLocation newTodoLocation);
    /**
     * addTodos and editTodos return the tasks parsed from the reply, while deleteTodos returns
     * plain strings.
     */
    List<RalvizoTask> addTodos(ExpiringHash expiringHash, String todosListString) throws ApiException;
    ArrayList<RalvizoContext> getContexts(ExpiringHash expiringHash) throws ApiException;
    List<String> deleteTodos(ExpiringHash expiringHash, String insertedMarkersString) throws ApiException ;
    ArrayList<RalvizoFolder> getFolders(ExpiringHash expiringHash) throws ApiException;
    List<RalvizoTask> editTodos(ExpiringHash expiringHash, String editedTodosListString) throws ApiException;
    ArrayList<RalvizoGoal> getGoals(ExpiringHash expiringHash) throws ApiException;
    ArrayList<RalvizoLocation> getLocations(ExpiringHash expiringHash) throws ApiException;
}
