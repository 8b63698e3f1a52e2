/*
 * Implements each server call by building a request object from the app.sync package, calling
 * getResponse, and on success feeding the raw response text to a parser that yields model objects.
 * Every server call except getKey handles failure the same way: it logs, then throws an
 * ApiException carrying the server's code and message when that code is nonzero. The four
 * single-item add calls catch that checked exception and rethrow it through sneakyThrow. md5Hex
 * encodes its digest with the private toHex helper. The class holds no fields, so calls share no
 * state.
 */
package app.ralvizo.api;

import android.util.Log;

import app.ralvizo.api.exception.ApiException;
import app.ralvizo.api.parse.AccountParser;
import app.ralvizo.api.parse.ContextParser;
import app.ralvizo.api.parse.DeletedIdsParser;
import app.ralvizo.api.parse.DeletedTasksParser;
import app.ralvizo.api.parse.FolderParser;
import app.ralvizo.api.parse.GoalParser;
import app.ralvizo.api.parse.LocationParser;
import app.ralvizo.api.parse.TasksParser;
import app.sync.AccountLookupRequest;
import app.sync.AddContextRequest;
import app.sync.AddFolderRequest;
import app.sync.AddGoalRequest;
import app.sync.AddLocationRequest;
import app.sync.AddTodosRequest;
import app.sync.DeleteTasksRequest;
import app.sync.EditTasksRequest;
import app.sync.GetAccountRequest;
import app.sync.GetContextsRequest;
import app.sync.GetDeletedTasksRequest;
import app.sync.GetFoldersRequest;
import app.sync.GetGoalsRequest;
import app.sync.GetLocationsRequest;
import app.sync.GetTasksRequest;
import app.sync.GetTokenRequest;
import app.response.AccountResponse;
import app.response.AddContextResponse;
import app.response.AddFolderResponse;
import app.response.AddGoalResponse;
import app.response.AddLocationResponse;
import app.response.ContextsResponse;
import app.response.DeletedTasksResponse;
import app.response.FoldersResponse;
import app.response.GoalsResponse;
import app.response.LocationsResponse;
import app.response.Response;
import app.response.TasksResponse;
import app.response.TokenResponse;
import app.response.UserIdResponse;
import app.ralvizo.api.session.ExpiringHash;

import com.galnerex.android.ralvizo.data.SyncMarker;
import com.galnerex.android.ralvizo.data.SyncState;
import com.galnerex.android.ralvizo.data.TaskFilter;
import com.galnerex.android.ralvizo.data.RalvizoContext;
import com.galnerex.android.ralvizo.data.RalvizoFolder;
import com.galnerex.android.ralvizo.data.RalvizoGoal;
import com.galnerex.android.ralvizo.data.RalvizoLocation;
import com.galnerex.android.ralvizo.data.RalvizoTask;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Class that implements the Ralvizo REST API.
 */
public class RalvizoApiImpl implements RalvizoApi {

    /**
     * Encodes bytes as lowercase hex, two characters per byte with the high nibble first, so an
     * empty array yields an empty string and the output is always twice the input length. The
     * outer loop walks the bytes and returns once i passes the end; the inner loop emits the high
     * nibble, then reloads k with the low nibble and emits that on its second pass. Example: byte
     * 0xAF (-81) has high nibble 10, mapped to 'a', and low nibble 15, mapped to 'f', giving "af".
     */
    private String toHex(byte[] bytes) {
        StringBuffer hex = new StringBuffer();
        int i = 0;
        for (;;) {
            if (i >= bytes.length) {
                return hex.toString();
            }
            int j = 0;
            // The shift binds tighter than the mask, so this is (bytes[i] >>> 4) & 0xF. The byte
            // is sign-extended to an int first, and the mask discards those extra bits, keeping k
            // in 0 to 15 even for negative bytes.
            int k = bytes[i] >>> 4 & 0xF;
            for (;;) {
                // Values 0 to 9 are offset by 48 to reach '0'..'9'. Values 10 to 15 drop by 10 and
                // then add 97 to reach 'a'..'f'; for example, 12 becomes 2 + 97, which is 'c'.
                if ((k >= 0) && (k <= 9)) {
                    k += 48;
                } else {
                    k -= 10;
                    k += 97;
                }
                hex.append((char)k);
                // Loads the low nibble for the second pass; on the second pass it is reloaded but
                // not used, because the loop then breaks.
                k = bytes[i] & 0xF;
                int m = j + 1;
                // j is 0 after the high nibble and 1 after the low one, so exactly two characters
                // are appended per byte before the break.
                if (j >= 1) {
                    break;
                }
                j = m;
            }
            i++;
        }
    }

    /**
     * Initialize to access API with the supplied user and password
     */
    @Override
    public ExpiringHash login(
            final String userid,
            final String sig,
            final String appid,
            final String appToken,
            final String password,
            final String vers,
            final String device,
            final String os) throws ApiException {

        // Stays null unless the token request succeeds.
        ExpiringHash expiringHash = null;

        GetTokenRequest getTokenRequest;
        TokenResponse response;

        // password and appToken are not part of the token request; they are only combined with
        // the returned token below.
        getTokenRequest = new GetTokenRequest(
                userid,
                sig,
                appid,
                vers,
                device,
                os);

        response = getTokenRequest.getResponse();

        if (response.isSuccess()) {
            Log.d("RalvizoApiImpl", "initialize: Success");
            // Combines the caller's password and appToken with the server's token into the hash
            // that the other calls take as their first argument.
            expiringHash = new ExpiringHash(password,appToken,response.getToken());
        } else {
            Log.d("RalvizoApiImpl", "initialize: Failed");
            if (response.getErrorCode() != 0) {
                throw new ApiException(response.getErrorCode(), response.getErrorMessage());
            }
        }

        return (expiringHash);
    }

    /**
     * Get the account information.
     * @param expiringHash
     */
    @Override
    public SyncState getAccountInformation(ExpiringHash expiringHash) throws ApiException {

        SyncState syncState = null;

        AccountResponse response;
        GetAccountRequest getAccountRequest;

        getAccountRequest = new GetAccountRequest(expiringHash);

        response = getAccountRequest.getResponse();

        if (response.isSuccess()) {
            Log.d("RalvizoApiImpl", "getAccountInformation: Success");
            // AccountParser turns the raw response text into the SyncState handed back to the
            // caller.
            syncState = new AccountParser(response.getRawResponse()).parse();
        } else {
            Log.d("RalvizoApiImpl", "getAccountInformation: Failed");
            if (response.getErrorCode() != 0) {
                throw new ApiException(response.getErrorCode(), response.getErrorMessage());
            }
        }

        return (syncState);
    }

    /**
     * Get the task list from the server.
     * @param expiringHash
     * @param taskFilter
     */
    @Override
    public TasksParser.TasksResult getTodosList(ExpiringHash expiringHash, TaskFilter taskFilter) throws ApiException {

        TasksParser.TasksResult tasksResult = null;

        TasksResponse response;
        GetTasksRequest getTasksRequest;

        // The filter is passed to the request as given.
        getTasksRequest = new GetTasksRequest(expiringHash, taskFilter);

        response = getTasksRequest.getResponse();

        if (response.isSuccess()) {
            Log.d("RalvizoApiImpl", "getTodosList: Success");

            // Keeps the whole TasksResult, whereas addTodos and editTodos keep only its tasks
            // list.
            tasksResult = new TasksParser(
                    response.getRawResponse()).parse();
        } else {
            Log.d("RalvizoApiImpl", "getTodosList: Failed");
            if (response.getErrorCode() != 0) {
                throw new ApiException(response.getErrorCode(), response.getErrorMessage());
            }
        }

        return (tasksResult);
    }



    /**
     * Create the md5 hex string of the given text.
     * @param text
     */
    @Override
    public String md5Hex(String text) {
        // Null when MD5 or UTF-8 is unavailable or text is null, since every exception is
        // caught and dropped here.
        String md5Hex = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Encoding as UTF-8 fixes the byte form of the text, so the same string gives the same
            // digest whatever the platform's default charset is.
            byte[] bytes = text.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            // MD5 yields 16 bytes, so a successful call returns 32 lowercase hex characters.
            md5Hex =  toHex(digest.digest());
        } catch (Exception e) {
        }

        return (md5Hex);
    }

    /**
     * Look up the account and return its user id.
     * @param appid
     * @param sig
     * @param email
     * @param password
     */
    @Override
    public String getKey(String appid,
                         String sig,
                         String email,
                         String password) throws ApiException {

        UserIdResponse userIdResponse;
        AccountLookupRequest accountLookupRequest;

        // Unlike the other server calls, this lookup takes no ExpiringHash; email and password go
        // straight to the request.
        accountLookupRequest = new AccountLookupRequest(
                appid,
                sig,
                email,
                password);

        // The response is cast to UserIdResponse and its user id returned without checking
        // isSuccess or the error code.
        userIdResponse = (UserIdResponse) accountLookupRequest.getResponse();
        return (userIdResponse.getUserId());
    }

    /**
     * Get the list of deleted tasks from the server.
     * @param expiringHash
     * @param lastDeletedEdit
     */
    @Override
    public ArrayList<SyncMarker> getDeletedTodos(ExpiringHash expiringHash, long lastDeletedEdit)  throws ApiException {

        ArrayList<SyncMarker> syncMarkerList = null;

        Response response;
        GetDeletedTasksRequest getDeletedTasksRequest;

        // lastDeletedEdit goes to the request unchanged, and DeletedTasksParser builds the
        // SyncMarker list from the reply.
        getDeletedTasksRequest = new GetDeletedTasksRequest(expiringHash, lastDeletedEdit);

        response = getDeletedTasksRequest.getResponse();

        if (response.isSuccess()) {
            Log.d("RalvizoApiImpl", "getDeletedTodos: Success");
            syncMarkerList = new DeletedTasksParser(response.getRawResponse()).parse();
        } else {
            Log.d("RalvizoApiImpl", "getDeletedTodos: Failed");
            if (response.getErrorCode() != 0) {
                throw new ApiException(response.getErrorCode(), response.getErrorMessage());
            }
        }

        return (syncMarkerList);
    }

    /**
     * Add a new context to the server.
     * @param expiringHash
     * @param newTodoContext
     */
    @Override
    public ArrayList<RalvizoContext> addContext(
            ExpiringHash expiringHash,
            RalvizoContext newTodoContext) {

        ArrayList<RalvizoContext> ralvizoContextList = null;

        AddContextResponse response;
        AddContextRequest addContextRequest;

        // The try covers both the request and the explicit throw below, so any ApiException raised
        // inside reaches the catch. An implementing method cannot add a checked exception that the
        // interface method lacks, which is why it is rethrown unchecked rather than declared.
        try {
            addContextRequest = new AddContextRequest(expiringHash, newTodoContext);
            response = addContextRequest.getResponse();
            if ( response.isSuccess()) {
                Log.d("RalvizoApiImpl", "addContext: Success");
                ralvizoContextList = new ContextParser(response.getRawResponse()).parse();
            } else {
                Log.d("RalvizoApiImpl", "addContext: Failed");
                if (response.getErrorCode() != 0) {
                    throw new ApiException(response.getErrorCode(), response.getErrorMessage());
                }
            }
        } catch (ApiException e) {
            // sneakyThrow never returns. Writing throw in front of it lets the compiler treat this
            // path as ending, and the original ApiException, with its code and message, reaches
            // the caller unchanged.
            throw sneakyThrow(e);
        }

        return (ralvizoContextList);
    }

    /**
     * Add a new folder to the server.
     * @param expiringHash
     * @param newTodoFolder
     */
    @Override
    public ArrayList<RalvizoFolder> addFolder(
            ExpiringHash expiringHash,
            RalvizoFolder newTodoFolder) {

        ArrayList<RalvizoFolder> ralvizoFolderList = null;

        AddFolderResponse response;
        AddFolderRequest addFolderRequest;

        try {
            addFolderRequest = new AddFolderRequest(expiringHash, newTodoFolder);
            response = addFolderRequest.getResponse();
            if ( response.isSuccess()) {
                Log.d("RalvizoApiImpl", "addFolder: Success");
                ralvizoFolderList = new FolderParser(response.getRawResponse()).parse();
            } else {
                Log.d("RalvizoApiImpl", "addFolder: Failed");
                if (response.getErrorCode() != 0) {
                    throw new ApiException(response.getErrorCode(), response.getErrorMessage());
                }
            }
        } catch (ApiException e) {
            // Same unchecked rethrow as in addContext. Callers can only catch it through a broader
            // type such as Exception, because the compiler sees no ApiException thrown by this
            // method.
            throw sneakyThrow(e);
        }

        return (ralvizoFolderList);
    }

    /**
     * Add a new goal to the server.
     * @param expiringHash
     * @param newTodoGoal
     */
    @Override
    public ArrayList<RalvizoGoal> addGoal(
            ExpiringHash expiringHash,
            RalvizoGoal newTodoGoal) {

        ArrayList<RalvizoGoal> ralvizoGoalList = null;

        AddGoalResponse response;
        AddGoalRequest addGoalRequest;

        try {
            addGoalRequest = new AddGoalRequest(expiringHash, newTodoGoal);
            response = addGoalRequest.getResponse();
            if ( response.isSuccess()) {
                Log.d("RalvizoApiImpl", "addGoal: Success");
                ralvizoGoalList = new GoalParser(response.getRawResponse()).parse();
            } else {
                Log.d("RalvizoApiImpl", "addGoal: Failed");
                if (response.getErrorCode() != 0) {
                    throw new ApiException(response.getErrorCode(), response.getErrorMessage());
                }
            }
        } catch (ApiException e) {
            // Rethrown unchecked, as in addContext.
            throw sneakyThrow(e);
        }

        return (ralvizoGoalList);
    }

    /**
     * Add a new location to the server.
     * @param expiringHash
     * @param newTodoLocation
     */
    @Override
    public ArrayList<RalvizoLocation> addLocation(
            ExpiringHash expiringHash,
            RalvizoLocation newTodoLocation) {

        ArrayList<RalvizoLocation> ralvizoLocationList = null;

        AddLocationResponse response;
        AddLocationRequest addLocationRequest;

        try {
            addLocationRequest = new AddLocationRequest(expiringHash, newTodoLocation);
            response = addLocationRequest.getResponse();
            if ( response.isSuccess()) {
                Log.d("RalvizoApiImpl", "addLocation: Success");
                ralvizoLocationList = new LocationParser(response.getRawResponse()).parse();
            } else {
                Log.d("RalvizoApiImpl", "addLocation: Failed");
                if (response.getErrorCode() != 0) {
                    throw new ApiException(response.getErrorCode(), response.getErrorMessage());
                }
            }
        } catch (ApiException e) {
            // Rethrown unchecked, as in addContext.
            throw sneakyThrow(e);
        }

        return (ralvizoLocationList);
    }

    /**
     * Add a list of tasks to the server.
     * @param expiringHash
     * @param todosListString
     */
    @Override
    public List<RalvizoTask> addTodos(ExpiringHash expiringHash, String todosListString) throws ApiException {

        List<RalvizoTask> addedRalvizoTaskList = null;

        TasksResponse response;
        AddTodosRequest addTodosRequest;

        addTodosRequest = new AddTodosRequest(expiringHash, todosListString);

        response = addTodosRequest.getResponse();

        if (response.isSuccess()) {
            Log.d("RalvizoApiImpl", "addTodos: Success");
            // Only the tasks field of the parsed TasksResult is returned; anything else the parser
            // collects is dropped.
            addedRalvizoTaskList = new TasksParser(
                    response.getRawResponse()).parse().tasks;
        } else {
            Log.d("RalvizoApiImpl", "addTodos: Failed");
            if (response.getErrorCode() != 0) {
                throw new ApiException(response.getErrorCode(), response.getErrorMessage());
            }
        }

        return (addedRalvizoTaskList);
    }

    /**
     * Get the context list from the server.
     * @param expiringHash
     */
    @Override
    public ArrayList<RalvizoContext> getContexts(ExpiringHash expiringHash) throws ApiException {

        ArrayList<RalvizoContext> ralvizoContextList = null;

        ContextsResponse response;
        GetContextsRequest getContextsRequest;

        getContextsRequest = new GetContextsRequest(expiringHash);
        response = getContextsRequest.getResponse();

        if (response.isSuccess()) {
            Log.d("RalvizoApiImpl", "getContext: Success");
            // ContextParser also parses the reply of addContext, so both calls yield the same list
            // type.
            ralvizoContextList = new ContextParser(response.getRawResponse()).parse();
        } else {
            Log.d("RalvizoApiImpl", "getContext: Failed");
            if (response.getErrorCode() != 0) {
                throw new ApiException(response.getErrorCode(), response.getErrorMessage());
            }
        }

        return (ralvizoContextList);
    }

    /**
     * Delete a list of tasks from the server.
     * @param expiringHash
     * @param deletedTodosListString
     */
    @Override
    public List<String> deleteTodos(ExpiringHash expiringHash, String deletedTodosListString) throws ApiException {

        List<String> deletedTasksList = null;

        DeletedTasksResponse response;
        DeleteTasksRequest deleteTasksRequest;

        deleteTasksRequest = new DeleteTasksRequest(expiringHash, deletedTodosListString);

        response = deleteTasksRequest.getResponse();

        if (response.isSuccess()) {
            Log.d("RalvizoApiImpl", "deleteTodos: Success");
            // Parsed with DeletedIdsParser into strings, not with DeletedTasksParser, which
            // getDeletedTodos uses to build SyncMarker objects.
            deletedTasksList = new DeletedIdsParser(response.getRawResponse()).parse();
        } else {
            Log.d("RalvizoApiImpl", "deleteTodos: Failed");
            if (response.getErrorCode() != 0) {
                throw new ApiException(response.getErrorCode(), response.getErrorMessage());
            }
        }

        return (deletedTasksList);
    }

    /**
     * Get the folder list from the server.
     * @param expiringHash
     */
    @Override
    public ArrayList<RalvizoFolder> getFolders(ExpiringHash expiringHash) throws ApiException {

        ArrayList<RalvizoFolder> ralvizoFolderList = null;

        FoldersResponse response;
        GetFoldersRequest getFoldersRequest;

        getFoldersRequest = new GetFoldersRequest(expiringHash);
        response = getFoldersRequest.getResponse();

        if (response.isSuccess()) {
            Log.d("RalvizoApiImpl", "getFolder: Success");
            // FolderParser also handles the reply of addFolder.
            ralvizoFolderList = new FolderParser(response.getRawResponse()).parse();
        } else {
            Log.d("RalvizoApiImpl", "getFolder: Failed");
            if (response.getErrorCode() != 0) {
                throw new ApiException(response.getErrorCode(), response.getErrorMessage());
            }
        }

        return (ralvizoFolderList);
    }

    /**
     * Edit a list of tasks to the server.
     * @param expiringHash
     * @param todosListString
     */
    @Override
    public List<RalvizoTask> editTodos(ExpiringHash expiringHash, String todosListString) throws ApiException {

        List<RalvizoTask> editedRalvizoTaskList = null;

        TasksResponse response;
        EditTasksRequest editTasksRequest;

        editTasksRequest = new EditTasksRequest(expiringHash, todosListString);

        response = editTasksRequest.getResponse();

        if (response.isSuccess()) {
            Log.d("RalvizoApiImpl", "editTodos: Success");
            editedRalvizoTaskList = new TasksParser(
                    response.getRawResponse()).parse().tasks;
        } else {
            Log.d("RalvizoApiImpl", "editTodos: Failed");
            if (response.getErrorCode() != 0) {
                throw new ApiException(response.getErrorCode(), response.getErrorMessage());
            }
        }

        return (editedRalvizoTaskList);
    }

    /**
     * Get the goal list from the server.
     * @param expiringHash
     */
    @Override
    public ArrayList<RalvizoGoal> getGoals(ExpiringHash expiringHash) throws ApiException {

        ArrayList<RalvizoGoal> ralvizoGoalList = null;

        GoalsResponse response;
        GetGoalsRequest getGoalsRequest;

        getGoalsRequest = new GetGoalsRequest(expiringHash);
        response = getGoalsRequest.getResponse();

        if (response.isSuccess()) {
            Log.d("RalvizoApiImpl", "getGoal: Success");
            // GoalParser is shared with addGoal.
            ralvizoGoalList = new GoalParser(response.getRawResponse()).parse();

        } else {
            Log.d("RalvizoApiImpl", "getGoal: Failed");
            if (response.getErrorCode() != 0) {
                throw new ApiException(response.getErrorCode(), response.getErrorMessage());
            }
        }

        return (ralvizoGoalList);
    }

    /**
     * Get the location list from the server.
     * @param expiringHash
     */
    @Override
    public ArrayList<RalvizoLocation> getLocations(ExpiringHash expiringHash) throws ApiException {

        ArrayList<RalvizoLocation> ralvizoLocationList = null;

        LocationsResponse response;
        GetLocationsRequest getLocationsRequest;

        getLocationsRequest = new GetLocationsRequest(expiringHash);
        response = getLocationsRequest.getResponse();

        if (response.isSuccess()) {
            Log.d("RalvizoApiImpl", "getLocation: Success");
            // LocationParser is shared with addLocation.
            ralvizoLocationList = new LocationParser(response.getRawResponse()).parse();
        } else {
            Log.d("RalvizoApiImpl", "getLocation: Failed");
            if (response.getErrorCode() != 0) {
                throw new ApiException(response.getErrorCode(), response.getErrorMessage());
            }
        }

        return (ralvizoLocationList);
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so nothing is checked and the original Throwable
        // itself is thrown.
        throw (T) thrown;
    }
}
