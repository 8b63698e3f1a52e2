package app.sync;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import app.ralvizo.api.exception.ApiException;
import app.ralvizo.api.parse.TasksParser;
import app.ralvizo.api.session.AppLog;
import app.ralvizo.api.session.Tools;

import com.galnerex.android.ralvizo.data.ContextSyncRecord;
import com.galnerex.android.ralvizo.data.ErrorData;
import com.galnerex.android.ralvizo.data.FolderSyncRecord;
import com.galnerex.android.ralvizo.data.GoalSyncRecord;
import com.galnerex.android.ralvizo.data.LocationSyncRecord;
import com.galnerex.android.ralvizo.data.SyncMarker;
import com.galnerex.android.ralvizo.data.SyncRecord;
import com.galnerex.android.ralvizo.data.TaskFilter;
import com.galnerex.android.ralvizo.data.TaskManagerRecord;
import com.galnerex.android.ralvizo.data.RalvizoContext;
import com.galnerex.android.ralvizo.data.RalvizoEntity;
import com.galnerex.android.ralvizo.data.RalvizoFolder;
import com.galnerex.android.ralvizo.data.RalvizoGoal;
import com.galnerex.android.ralvizo.data.RalvizoLocation;
import com.galnerex.android.ralvizo.data.RalvizoTask;
import com.galnerex.android.toodledoaddon.ContextContract;
import com.galnerex.android.toodledoaddon.FolderContract;
import com.galnerex.android.toodledoaddon.GoalContract;
import com.galnerex.android.toodledoaddon.LocationContract;
import com.galnerex.android.toodledoaddon.R;
import com.galnerex.android.toodledoaddon.SyncContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-way task sync between the local task manager, read through content providers, and Ralvizo.
 * Each sync record links a local record id and created time to a Ralvizo id, with modified and
 * deleted stamps for both sides.
 */
public class RalvizoSyncClient extends RalvizoSyncBase {

    /**
     * initialize runs here and again at the start of each sync.
     */
    public RalvizoSyncClient(Context context) {
        initialize(context);
    }

    // Send a delete request for the Ralvizo task IDs in deleteString.
    private String sendDeleteRequest(Context context, int deleteCount, String deleteString) throws ApiException {
        // One SyncRecord is reused for every returned id, and reset() clears it before each read.
        SyncRecord syncRecord = new SyncRecord();

        Log.d("SyncClient", "sendDeleteRequestToRalvizo: Sending delete " + String.valueOf(deleteCount) + " tasks request: " + deleteString);
        StringBuilder logReportBuilder = new StringBuilder();

        logReportBuilder.append(getNewLine(context) + String.format(context.getString(R.string.syn320), deleteCount));

        try {
            // An ApiException is rethrown after clearing the session. Any other failure is logged,
            // and the report built so far is still returned.
            List objectList = this.apiClient.deleteTodos(this.credentials, deleteString);
            Log.d("SyncClient", "sendDeleteRequestToRalvizo: Received back " + objectList.size() + " todos");
            logReportBuilder.append("\n" + String.format(context.getString(R.string.syn330), objectList.size()));
            for (int i = 0; i < objectList.size(); i++) {
                syncRecord.reset();
                // Ralvizo returns the deleted ids as strings, so each is parsed before lookup.
                syncRecord.readByRalvizoId(context, Integer.valueOf((String) objectList.get(i)));
                if (syncRecord.recordId < 1) {
                    Log.e("SyncClient", "sendDeleteRequestToRalvizo: Sync record not found: Ralvizo Id=" + Integer.valueOf((String) objectList.get(i)));
                } else {
                    syncRecord.ralvizoModified = System.currentTimeMillis();
                    syncRecord.ralvizoDeleted = System.currentTimeMillis();
                    syncRecord.lastSync = System.currentTimeMillis();
                    syncRecord.saveRecord(context);
                }
            }
        } catch (ApiException ae) {
            clearSession(context);
            AppLog.logException(context, context.getString(R.string.err805), ae);
            throw new ApiException(ae.errorCode, ae.getMessage());
        } catch (Exception e) {
            clearSession(context);
            AppLog.logException(context, context.getString(R.string.err805), e);
        }

        return logReportBuilder.toString();

    }

    // Add a list of tasks to Ralvizo. syncRecordList must be in the same order as the
    // tasks in addString so they will match up.
    private void sendAddRequest(Context context, int taskCount, ArrayList<SyncRecordUtils.SyncRecord> syncRecordList, String addString) throws ApiException {
        AppLog.logLine(context, String.format(context.getString(R.string.syn340), taskCount));

        RalvizoTask ralvizoTask;
        List objectList;

        try {
            objectList = this.apiClient.addTodos(this.credentials, addString);
        } catch (ApiException ae) {
            Log.e("SyncClient", "sendAddRequestToRalvizo: Ralvizo Exception: " + ae.toString());
            clearSession(context);
            throw new ApiException(ae.errorCode, ae.getMessage());
        }

        // A null result means nothing is updated, and every task in the request keeps ralvizo_id
        // 0.
        if (objectList != null) {

            Log.d("SyncClient", "sendAddRequestToRalvizo: Received back " + objectList.size() + " object.");

            SyncRecord syncRecord = new SyncRecord();
            int goodCount = 0;
            int errorCount = 0;
            // The loop stops at the shorter of the two lists. Tasks with no matching answer keep
            // ralvizo_id 0, so sendNewTasks selects them again on the next sync.
            for (int i = 0; i < objectList.size() && i < syncRecordList.size(); i++) {

                if (objectList.get(i).getClass().getSimpleName().equals("ErrorData")) {

                    Log.e("SyncClient", "sendAddRequestToRalvizo: ERROR (ID=" + syncRecordList.get(i).syncRecordId
                            + ") (Title=" + syncRecordList.get(i).title + "): " + ((ErrorData) objectList.get(i)).toString());

                    // A single ErrorData answer to a request with several tasks fails the whole request.
                    if (objectList.size() == 1 && taskCount > 1) {
                        clearSession(context);
                        // This exception reaches sendNewTaskList, which retries the batch in
                        // smaller pieces unless the code is 1, 2 or 500.
                        throw new ApiException(((ErrorData) objectList.get(i)).errorNo, ((ErrorData) objectList.get(i)).errorMessage);
                    }

                    AppLog.logMessage(context, context.getString(R.string.err804) + ((ErrorData) objectList.get(i)).toString(), verbose);
                    errorCount++;

                } else if (objectList.get(i).getClass().getSimpleName().equals("RalvizoTask")) {

                    ralvizoTask = (RalvizoTask) objectList.get(i);
                    // Results are paired with syncRecordList by position only. Comparing trimmed
                    // titles catches a shifted pairing: a mismatch counts as an error instead of
                    // giving a local record the wrong Ralvizo id.
                    if (!syncRecordList.get(i).title.trim().equals(ralvizoTask.getTitle().trim())) {
                        errorCount++;
                        AppLog.logMessage(context, String.format(context.getString(R.string.err110), syncRecordList.get(i).title, ralvizoTask.getTitle()), verbose);
                        continue;
                    }

                    syncRecord.readByRecordId(context, syncRecordList.get(i).syncRecordId);
                    if (syncRecord.recordId < 1) {
                        errorCount++;
                        AppLog.logMessage(context, context.getString(R.string.err100) + syncRecordList.get(i).syncRecordId, verbose);
                        continue;
                    }

                    syncRecord.ralvizoUserId = this.userId;
                    syncRecord.ralvizoId = ralvizoTask.getId();
                    syncRecord.ralvizoModified = ralvizoTask.getModified() * 1000L;
                    syncRecord.ralvizoDeleted = 0L;
                    syncRecord.lastSync = System.currentTimeMillis();
                    syncRecord.saveRecord(context);
                    goodCount++;

                } else {
                    errorCount++;
                    AppLog.logMessage(context, context.getString(R.string.err120) + "(" + objectList.get(i).getClass() + ")", verbose);
                }
            }

            AppLog.logLine(context, String.format(context.getString(R.string.syn350), goodCount, errorCount));
            // Per-task errors only clear the session. Nothing is thrown, so the caller does not
            // retry this batch.
            if (errorCount > 0) {
                clearSession(context);
            }

        } else {
            AppLog.logError(context, context.getString(R.string.err806));
            clearSession(context);
        }

    }

    // Retrieve tasks from Ralvizo.
    // Fill in the filter variable with any restrictions you want on the data you are retrieving.
    private void retrieveTasks(Context context, TaskFilter filter) throws ApiException {

        RalvizoTask ralvizoTask;
        List objectList;

        // Pages are read until the reported total is covered. The filter's start value is advanced
        // in place, so the caller's filter is changed.
        Log.d("SyncClient", "retrieveTasks: *** Sending get modified tasks request: Filter=" + filter.toQueryString());

        // Skip the download when the account's last task edit is set and older than the
        // filter's modified-after time.
        if (this.syncState != null
                && this.syncState.getLastEditTask() != 0
                && this.syncState.getLastEditTask() < filter.getModAfter()) {

            AppLog.logSection(context, context.getString(R.string.syn290));

        } else {

            AppLog.logSection(context, context.getString(R.string.syn300));

            try {

                int offset = 0;
                int num;
                int totalNum;
                boolean moreTasks = true;

                connect(context);

                offset = filter.getStart();
                while (moreTasks) {

                    TasksParser.TasksResult taskResults = this.apiClient.getTodosList(this.credentials, filter);
                    objectList = taskResults.tasks;
                    num = taskResults.num;
                    totalNum = taskResults.total;

                    Log.d("SyncClient", "retrieveTasks: Received " + objectList.size() + " todo tasks, expected " + num + " of " + totalNum + " tasks.");

                    // Paging example with total 2500 and 1000 per page. Offset 0 → 1000 → 2000,
                    // and the last page of 500 gives 500 + 2000 = 2500, which is not above the
                    // total, so the loop stops.
                    if (totalNum > num + offset) {
                        offset += num;
                        filter.setStart(offset);
                        // offset is read back from the filter so it always equals the start value
                        // the next request will carry.
                        offset = filter.getStart();
                    } else {
                        moreTasks = false;
                    }

                    SyncRecord syncRecord = new SyncRecord();
                    TaskManagerRecord taskManagerRecord = new TaskManagerRecord();

                    int newRecordCount = 0;
                    int updatedRecordCount = 0;
                    int totalRecordCount = objectList.size();
                    for (Object obj : objectList) {

                        ralvizoTask = (RalvizoTask) obj;
                        syncRecord.readByRalvizoId(context, ralvizoTask.getId());
                        syncRecord.ralvizoUserId = this.userId;
                        syncRecord.ralvizoId = ralvizoTask.getId();
                        // Ralvizo times are in seconds. Multiplying by 1000 puts them in
                        // milliseconds, the unit of taskListModified and lastSync
                        // (currentTimeMillis).
                        syncRecord.ralvizoModified = ralvizoTask.getModified() * 1000L;
                        syncRecord.ralvizoDeleted = 0L;

                        taskManagerRecord.reset();

                        // The Ralvizo task has no linked local record, so a local task is created
                        // and linked.
                        if (syncRecord.taskListRecordId < 1) {

                            Log.d("SyncClient", "retrieveTasks: Creating new TaskManager task (" + ralvizoTask.getTitle() + ") from Ralvizo task!");

                            taskManagerRecord.fillFromTask(context, ralvizoTask);
                            if (taskManagerRecord.save(context) > 0) {
                                syncRecord.taskListRecordId = taskManagerRecord.getRecordId();
                                syncRecord.taskListTaskId = taskManagerRecord.getTaskId();
                                syncRecord.taskListCreated = taskManagerRecord.getCreated();
                                syncRecord.taskListModified = taskManagerRecord.getModified();
                                syncRecord.lastSync = System.currentTimeMillis();
                                syncRecord.saveRecord(context);
                                ++newRecordCount;
                            } else {
                                AppLog.logMessage(context, "Error creating task (" + ralvizoTask.getTitle() + ")", verbose);
                            }

                        } else {

                            Log.d("SyncClient", "retrieveTasks:  Retrieving Task Manager task, record ID=" + String.valueOf(syncRecord.taskListRecordId));

                            taskManagerRecord.load(context, syncRecord.taskListRecordId);
                            // The created time guards against the record id now belonging to a
                            // different local task. A mismatch is handled as if the task were
                            // missing.
                            if (taskManagerRecord.getCreated() != syncRecord.taskListCreated) {
                                AppLog.logMessage(context, "Error task (" + ralvizoTask.getTitle() + ") doesn't match sync record.", verbose);
                                taskManagerRecord.reset();
                            }

                            if (taskManagerRecord.getRecordId() < 1) {

                                AppLog.logMessage(context, "Error retrieving task (" + ralvizoTask.getTitle() + "), creating new Task Manager record.", verbose);

                                // The link to the old local record is cleared before a replacement
                                // is created.
                                syncRecord.taskListRecordId = -1;
                                syncRecord.taskListTaskId = 0L;
                                syncRecord.taskListCreated = 0L;
                                syncRecord.taskListModified = 0L;
                                taskManagerRecord.fillFromTask(context, ralvizoTask);
                                if (taskManagerRecord.save(context) > 0) {
                                    syncRecord.taskListRecordId = taskManagerRecord.getRecordId();
                                    syncRecord.taskListTaskId = taskManagerRecord.getTaskId();
                                    syncRecord.taskListCreated = taskManagerRecord.getCreated();
                                    syncRecord.taskListModified = taskManagerRecord.getModified();
                                    syncRecord.lastSync = System.currentTimeMillis();
                                    syncRecord.saveRecord(context);
                                    ++newRecordCount;
                                } else {
                                    AppLog.logMessage(context, "Error creating task (" + ralvizoTask.getTitle() + ")", verbose);
                                }
                                // This saves even when creation failed, so the sync record stops
                                // pointing at the mismatched record. With taskListRecordId -1 the
                                // next sync takes the create path.
                                syncRecord.saveRecord(context);

                            } else {

                                Log.d("SyncClient", "retrieveTasks: Found ToDo Task Manager record: [" + taskManagerRecord.getRecordId() + "] TITLE:" + taskManagerRecord.getTitle());
                                // Ralvizo wins only when strictly newer. On equal times the local
                                // task is kept.
                                if (syncRecord.ralvizoModified > syncRecord.taskListModified) {

                                    // The local task also changed since the last sync. Both sides
                                    // were edited, and the Ralvizo version overwrites the local
                                    // one.
                                    if (syncRecord.taskListModified > syncRecord.lastSync) {
                                        AppLog.logMessage(context, "Warning, task (" + ralvizoTask.getTitle() + ") updated on both Ralvizo and ToDo Task Manager.", verbose);
                                    }
                                    Log.d("SyncClient", "retrieveTasks: Ralvizo task newer that Task Manager record, (updating record)!");

                                    taskManagerRecord.fillFromTask(context, ralvizoTask);
                                    taskManagerRecord.save(context);

                                    syncRecord.taskListRecordId = taskManagerRecord.getRecordId();
                                    syncRecord.taskListTaskId = taskManagerRecord.getTaskId();
                                    syncRecord.taskListCreated = taskManagerRecord.getCreated();
                                    syncRecord.taskListModified = taskManagerRecord.getModified();
                                    // lastSync is set after taskListModified was copied. The
                                    // record then fails sendEditedTasks's
                                    // tasklist_modified>last_sync test, so this download is not
                                    // sent back up.
                                    syncRecord.lastSync = System.currentTimeMillis();
                                    syncRecord.saveRecord(context);
                                    ++updatedRecordCount;

                                } else {
                                    Log.d("SyncClient", "retrieveTasks: Ralvizo task not newer that task list record, record not updated.");
                                    // When the local task is kept nothing is written here. Its
                                    // change goes up later through sendEditedTasks.
                                    if (syncRecord.ralvizoModified > syncRecord.lastSync) {
                                        AppLog.logMessage(context, "Warning, task (" + ralvizoTask.getTitle() + ") updated on both Ralvizo and ToDo Task Manager.", verbose);
                                    }
                                }
                            }
                        }
                    } // End for.

                    if (totalRecordCount > 0) {
                        AppLog.logLine(context, String.format(context.getString(R.string.syn310), totalRecordCount, newRecordCount, updatedRecordCount));
                    }

                } // Next read.

            } catch (ApiException ae) {
                clearSession(context);
                AppLog.logException(context, context.getString(R.string.err805), ae);
                throw new ApiException(ae.errorCode, ae.getMessage());

            } catch (Exception e) {
                clearSession(context);
                AppLog.logException(context, context.getString(R.string.err805), e);

            }

        } // End if.

    }

    // Pass the list of tasks already filled with data. We will create multiple calls to
    // Ralvizo so that we don't cross any of the limits (at most 49 tasks per call).
    // filterMode = 1 send parents tasks only, no children.
    // filterMode = 2 send children tasks only, no parents.
    // filterMode = Anything else, send both parent and children tasks, doesn't filter either.
    private void sendNewTaskList(Context context, ArrayList<SyncRecordUtils.SyncRecord> syncRecordList, final int filterMode) throws ApiException {

        // A null list sends nothing. An empty list runs one pass that only logs a zero-count
        // warning.
        if (syncRecordList == null) return;

        connect(context);

        int sendCount = 0;                  // Number of tasks to send in a single call.
        int batchMax = 49;                  // Maximum number of tasks per call.
        final int maxLength = 7900;         // Maximum length of the task string per call.
        boolean sendMore = true;            // While more tasks, controls main loop.
        int taskListIndex = 0;              // List number index of batch to send.
        ArrayList<SyncRecordUtils.SyncRecord> sendList;      // Subset of filtered tasks to send.
        sendList = new ArrayList<>();
        StringBuilder tasks = new StringBuilder();  // Set of filtered task strings to send.
        String taskQueryStr = "";            // temporary string variable.
        boolean sendThisBatch = false;
        int lastTaskIndex = 0;
        TaskManagerRecord taskManagerRecord = new TaskManagerRecord();
        RalvizoTask ralvizoTask = new RalvizoTask();

        // Loop as long as there more tasks to send.
        while (sendMore) {

            if (taskListIndex < syncRecordList.size()) {

                taskManagerRecord.load(context, syncRecordList.get(taskListIndex).recordId);
                ralvizoTask.resetData();
                ralvizoTask.updateRecord(context, taskManagerRecord);
                taskQueryStr = ralvizoTask.toString();

            } else {
                // taskQueryStr still holds the previous task's text here. sendThisBatch is already
                // true, so it is never appended again.
                Log.d("SyncClient", "sendNewTaskList: End of list reached: " + taskListIndex);
                sendMore = false;
                sendThisBatch = true;
            }

            if (sendCount >= batchMax) {
                Log.d("SyncClient", "sendNewTaskList: Maximum number of tasks reached: " + sendCount);
                sendThisBatch = true;
            } else if (tasks.length() + taskQueryStr.length() > maxLength) {
                // A single task longer than maxLength is only warned about. Against an empty batch
                // it is still appended, and the next pass then sends it as a batch of one.
                if (sendCount <= 0) {
                    AppLog.logMessage(context, String.format(context.getString(R.string.wrn100), tasks.length() + taskQueryStr.length()), true);
                } else {
                    Log.d("SyncClient", "sendNewTaskList: Maximum length reached: " + (tasks.length() + taskQueryStr.length()));
                    sendThisBatch = true;
                }
            }

            // The send branch never advances taskListIndex. When a batch goes out because of count
            // or length, the task just loaded is loaded again on the next pass and becomes the
            // first entry of the new batch.
            if (sendThisBatch) {

                try {
                    if (sendCount > 0) {
                        sendAddRequest(context, sendCount, sendList, tasks.toString());
                    } else {
                        Log.w("SyncClient", "sendNewTaskList: Warning, send count = " + sendCount);
                    }
                    lastTaskIndex = taskListIndex;   // Save new position if no exception is thrown.
                } catch (ApiException ae) {
                    AppLog.logException(context, context.getString(R.string.err802), ae);
                    // Errors 1, 2 and 500 end the sync by rethrowing. Any other failure is retried
                    // in smaller batches.
                    if (ae.errorCode == 1 || ae.errorCode == 2 || ae.errorCode == 500) {
                        throw new ApiException(ae.errorCode, ae.getMessage());
                    } else {
                        if (batchMax > 1) {
                            Log.i("SyncClient", "sendNewTaskList: Setting position back to " + lastTaskIndex + " from " + taskListIndex);
                            // On a failed batch the limit drops to a third of the number of tasks
                            // in that batch, and anything under 4 becomes 1. For example, 49 fails
                            // → 16, then 16 fails → 5, then 5 fails → 1. From then on every task
                            // goes in its own request, so one rejected task cannot take others
                            // down with it.
                            batchMax = sendCount / 3;
                            if (batchMax < 4) batchMax = 1;
                            Log.i("SyncClient", "sendNewTasks: maxSend=" + batchMax);
                            // Rewinding to lastTaskIndex, the first task of the failed batch,
                            // resends the whole batch under the smaller limit. lastTaskIndex only
                            // moves forward after a send that did not throw.
                            taskListIndex = lastTaskIndex;
                            sendMore = true;
                        } else {
                            // With the limit already at 1, a failing task is logged and dropped.
                            // taskListIndex is not rewound, so the loop carries on with the next
                            // task, and the dropped task keeps ralvizo_id 0 for the next sync.
                            AppLog.logError(context, context.getString(R.string.err820) + tasks.toString());
                        }
                    }
                } catch (Exception e) {
                    AppLog.logException(context, context.getString(R.string.err802), e);
                    if (batchMax > 1) {
                        Log.i("SyncClient", "sendNewTaskList: Setting position back to " + lastTaskIndex + " from " + taskListIndex);
                        batchMax = sendCount / 3;
                        if (batchMax < 4) batchMax = 1;
                        Log.i("SyncClient", "sendNewTasks: maxSend=" + batchMax);
                        taskListIndex = lastTaskIndex;
                        sendMore = true;
                    } else {
                        AppLog.logError(context, context.getString(R.string.err820) + tasks.toString());
                    }
                }

                sendList = new ArrayList<>();   // Create a new batch.
                tasks = new StringBuilder();    // Create new string builder.
                sendCount = 0;
                sendThisBatch = false;

            } else {

                // Apply filter parameters.
                long parentTaskId = syncRecordList.get(taskListIndex).parentTaskId;
                // Filtered-out tasks are still loaded and still advance taskListIndex. They just
                // never enter the batch.
                if (filterMode == 1 && parentTaskId != 0) {         // Filter parent tasks only.
                    Log.d("SyncClient", "sendNewTaskList: Child task not used because of filter settings.");
                } else if (filterMode == 2 && parentTaskId == 0) {  // Filter children tasks only.
                    Log.d("SyncClient", "sendNewTaskList: Parent task not used because of filter settings.");
                } else {

                    // "%2C" is three characters, and it counts against maxLength along with the
                    // task strings.
                    if (tasks.length() > 0) {
                        tasks.append("%2C");       // Not the first task to send, separate with comma.
                    }
                    tasks.append(taskQueryStr);    // Add this task to the batch.
                    sendList.add(syncRecordList.get(taskListIndex));    // Add this record to the batch list.
                    ++sendCount;
                }

                ++taskListIndex;

            }
        } // End while
    }

    /**
     * Unlike sendAddRequest, this does not rely on the order of the results.
     */
    private void sendEditRequest(Context context, int taskCount, String editString) throws ApiException {

        AppLog.logLine(context, String.format(context.getString(R.string.syn360), taskCount));

        List objectList;

        try {
            objectList = this.apiClient.editTodos(this.credentials, editString);
        } catch (ApiException ae) {
            Log.e("SyncClient", "sendEditRequestToRalvizo: Ralvizo Exception: " + ae.toString());
            clearSession(context);
            throw new ApiException(ae.errorCode, ae.getMessage());
        }

        // A null result leaves last_sync unchanged, so these edits are selected again on the next
        // sync.
        if (objectList != null) {

            Log.d("SyncClient", "sendEditRequestToRalvizo: Received back " + objectList.size() + " objects.");

            int errorCount = 0;
            int goodCount = 0;
            SyncRecord syncRecord = new SyncRecord();
            for (int i = 0; i < objectList.size(); i++) {

                if (objectList.get(i).getClass().getSimpleName().equals("ErrorData")) {

                    Log.e("SyncClient", "sendEditRequestToRalvizo: ERROR:" + ((ErrorData) objectList.get(i)).toString());

                    // A single ErrorData answer to a request with several tasks fails the whole request.
                    if (objectList.size() == 1 && taskCount > 1) {
                        clearSession(context);
                        throw new ApiException(((ErrorData) objectList.get(i)).errorNo, ((ErrorData) objectList.get(i)).errorMessage);
                    }

                    AppLog.logMessage(context, context.getString(R.string.err804) + ((ErrorData) objectList.get(i)).toString(), verbose);
                    ++errorCount;

                } else if (objectList.get(i).getClass().getSimpleName().equals("RalvizoTask")) {

                    // Edited tasks are matched by the id Ralvizo returns, not by position as in
                    // sendAddRequest.
                    syncRecord.readByRalvizoId(context, ((RalvizoTask) objectList.get(i)).getId());

                    if (syncRecord.recordId < 1) {
                        ++errorCount;
                        AppLog.logMessage(context, context.getString(R.string.err105) + ((RalvizoTask) objectList.get(i)).getId(), verbose);
                        continue;
                    }

                    syncRecord.ralvizoModified = ((RalvizoTask) objectList.get(i)).getModified() * 1000L;
                    syncRecord.ralvizoDeleted = 0L;
                    syncRecord.lastSync = System.currentTimeMillis();
                    syncRecord.saveRecord(context);
                    ++goodCount;

                } else {
                    ++errorCount;
                    AppLog.logMessage(context, context.getString(R.string.err120) + "(" + objectList.get(i).getClass() + ")", verbose);
                }

            }

            AppLog.logLine(context, String.format(context.getString(R.string.syn370), goodCount, errorCount));

            if (errorCount > 0) {
                clearSession(context);
            }

        } else {
            AppLog.logError(context, context.getString(R.string.err806));
            clearSession(context);
        }

    }

    // filterMode = 1 send parents tasks only, no children.
    // filterMode = 2 send children tasks only, no parents.
    // filterMode = Anything else, send both parent and children tasks, doesn't filter either.
    private void sendEditTaskList(Context context, ArrayList<SyncRecordUtils.SyncRecord> syncRecordList, final int filterMode) {

        // A null list sends nothing and does not connect.
        if (syncRecordList == null) return;

        connect(context);

        int sendCount = 0;
        int batchMax = 49;                  // Maximum number of tasks per call.
        final int maxLength = 7900;         // Maximum length of the task string per call.
        boolean sendMore = true;
        int taskListIndex = 0;
        ArrayList<SyncRecordUtils.SyncRecord> sendList;
        sendList = new ArrayList<>();
        StringBuilder tasks = new StringBuilder();
        String taskQueryStr = "";
        boolean sendThisBatch = false;
        int lastTaskIndex = 0;
        TaskManagerRecord taskManagerRecord = new TaskManagerRecord();
        RalvizoTask ralvizoTask = new RalvizoTask();

        // Loop as long as there more tasks to send.
        while (sendMore) {

            if (taskListIndex < syncRecordList.size()) {

                taskManagerRecord.load(context, syncRecordList.get(taskListIndex).recordId);
                ralvizoTask.resetData();
                ralvizoTask.updateRecord(context, taskManagerRecord);
                // Setting the existing Ralvizo id makes this string an edit of that task instead
                // of a new one.
                ralvizoTask.setId(syncRecordList.get(taskListIndex).ralvizoId);

                taskQueryStr = ralvizoTask.toString();

            } else {
                Log.d("SyncClient", "sendEditTaskList: End of list reached: " + taskListIndex);
                sendMore = false;
                sendThisBatch = true;
            }

            if (sendCount >= batchMax) {
                Log.d("SyncClient", "sendEditTaskList: Maximum number of tasks reached: " + sendCount);
                sendThisBatch = true;
            } else if (tasks.length() + taskQueryStr.length() > maxLength) {
                if (sendCount <= 0) {
                    AppLog.logMessage(context, String.format(context.getString(R.string.wrn100), tasks.length() + taskQueryStr.length()), true);
                } else {
                    Log.d("SyncClient", "sendEditTaskList: Maximum length reached: " + (tasks.length() + taskQueryStr.length()));
                    sendThisBatch = true;
                }
            }

            if (sendThisBatch) {

                try {
                    if (sendCount > 0) {
                        sendEditRequest(context, sendCount, tasks.toString());
                    } else {
                        Log.w("SyncClient", "sendEditTaskList: Warning, send count=" + sendCount);
                    }
                    lastTaskIndex = taskListIndex;   // Save new position if no exception is thrown.
                } catch (Exception e) {
                    AppLog.logException(context, context.getString(R.string.err803), e);
                    if (batchMax > 1) {
                        Log.i("SyncClient", "sendEditTaskList: Setting position back to " + lastTaskIndex + " from " + taskListIndex);
                        batchMax = sendCount / 3;
                        if (batchMax < 4) batchMax = 1;
                        Log.i("SyncClient", "sendEditTaskList: maxSend=" + batchMax);
                        taskListIndex = lastTaskIndex;
                        sendMore = true;
                    } else {
                        AppLog.logError(context, context.getString(R.string.err820) + tasks.toString());
                    }
                }

                sendList = new ArrayList<>();   // Create a new batch.
                tasks = new StringBuilder();    // Create new string builder.
                sendCount = 0;
                sendThisBatch = false;

            } else {

                // Apply filter parameters.
                long parentTaskId = syncRecordList.get(taskListIndex).parentTaskId;
                if (filterMode == 1 && parentTaskId != 0) {         // Filter parent tasks only.
                    Log.d("SyncClient", "sendEditTaskList: Child task not used because of filter settings.");
                } else if (filterMode == 2 && parentTaskId == 0) {  // Filter children tasks only.
                    Log.d("SyncClient", "sendEditTaskList: Parent task not used because of filter settings.");
                } else {

                    if (tasks.length() > 0) {
                        tasks.append("%2C");       // Not the first task to send, separate with comma.
                    }
                    tasks.append(taskQueryStr);    // Add this task to the batch.
                    sendList.add(syncRecordList.get(taskListIndex));    // Add this record to the batch list.
                    ++sendCount;
                }
                ++taskListIndex;

            }
        } // End while
    }

    // Get the list of deleted tasks from Ralvizo after startSeconds.
    // If syncState.lastDeleteTask is not zero and is smaller than the startSeconds parameter,
    // nothing is done.
    private void retrieveDeletedTasks(Context context, long startSeconds) throws ApiException {

        Log.d("SyncClient", "retrieveDeletedTasks: *** Sending get deleted tasks request for tasks after (" + Long.toString(startSeconds) + ")");

        if (this.syncState != null
                && this.syncState.getLastDeleteTask() != 0
                && this.syncState.getLastDeleteTask() < startSeconds) {

            AppLog.logSection(context, context.getString(R.string.syn260));

        } else {

            AppLog.logSection(context, context.getString(R.string.syn270));

            try {

                connect(context);

                List objectList = apiClient.getDeletedTodos(credentials, startSeconds);

                Log.d("SyncClient", "retrieveDeletedTasks: Received " + objectList.size() + " task IDs.");

                SyncRecord syncRecord = new SyncRecord();
                TaskManagerRecord taskManagerRecord = new TaskManagerRecord();

                int deleteCount = 0;
                int totalCount = objectList.size();
                for (Object obj : objectList) {

                    SyncMarker syncMarker = (SyncMarker) obj;
                    syncRecord.readByRalvizoId(context, syncMarker.getRalvizoId());
                    // Only a negative record id is treated as "no sync record" here.
                    if (syncRecord.recordId < 0) {
                        // No relevant sync record found. Ignore task!
                    } else {

                        // Ralvizo gives the deletion time in seconds. It is stored in
                        // milliseconds so it compares with getModified() below.
                        syncRecord.ralvizoDeleted = syncMarker.getTimestamp() * 1000L;
                        syncRecord.saveRecord(context);

                        // Only ralvizoDeleted is recorded when there is no local task to remove,
                        // or when the local side is already deleted.
                        if (syncRecord.taskListRecordId < 1) {

                            Log.d("SyncClient", "retrieveDeletedTasks: No ToDo Task Manager task ID in sync record, (No action taken).");

                        } else if (syncRecord.taskListDeleted < 1L) {

                            Log.d("SyncClient", "retrieveDeletedTasks: Retriving task from ToDo Task Manager.");
                            taskManagerRecord.load(context, syncRecord.taskListRecordId);
                            if (taskManagerRecord.getCreated() != syncRecord.taskListCreated) {
                                Log.e("SyncClient", "retrieveDeletedTasks: Task Manager record creation date does not match, don't use this Task Manager record.");
                                taskManagerRecord.reset();
                            }

                            if (taskManagerRecord.getRecordId() < 1) {

                                Log.d("SyncClient", "retrieveDeletedTasks: ToDo Task Manager task not found (Must have already been deleted).");
                                // Both sides are now stamped deleted. deleteUnusedSyncRecords
                                // removes the record at the start of the next sync.
                                syncRecord.taskListDeleted = System.currentTimeMillis();
                                syncRecord.lastSync = System.currentTimeMillis();
                                syncRecord.saveRecord(context);

                            } else if (taskManagerRecord.getModified() + 60000L > syncRecord.ralvizoDeleted) {

                                Log.d("SyncClient", "retrieveDeletedTasks: ToDo Task Manager record modified after Ralvizo task was deleted, (ToDo Task Manager record NOT deleted).");
                                // With ralvizoId 0 the record fits sendNewTasks's selection
                                // whenever tasklist_deleted is 0. The kept task is then sent to
                                // Ralvizo as a new task.
                                syncRecord.ralvizoId = 0;
                                syncRecord.ralvizoUserId = "";
                                syncRecord.ralvizoModified = 0L;
                                syncRecord.ralvizoDeleted = 0L;
                                syncRecord.saveRecord(context);

                            } else {

                                Log.d("SyncClient", "retrieveDeletedTasks: Deleting task from ToDo Task Manager!");
                                taskManagerRecord.delete(context);
                                syncRecord.taskListDeleted = System.currentTimeMillis();
                                syncRecord.lastSync = System.currentTimeMillis();
                                syncRecord.saveRecord(context);
                                ++deleteCount;
                            }
                        }
                    }
                }

                Log.d("SyncClient", "retrieveDeletedTasks: Received " + totalCount + " objects from Ralvizo, deleted " + deleteCount + " tasks in ToDo Task Manager.");
                if (totalCount > 0) {
                    AppLog.logLine(context, String.format(context.getString(R.string.syn280), totalCount, deleteCount));
                }

            } catch (ApiException ae) {
                Log.d("SyncClient", "retrieveDeletedTasks: Ralvizo Exception: " + ae.toString());
                clearSession(context);
                throw new ApiException(ae.errorCode, ae.getMessage());
            } catch (Exception e) {
                AppLog.logException(context, context.getString(R.string.err805), e);
                clearSession(context);
            }
        }
    }

    // Update the sync records with the current values in the task manager.
    private void updateSyncRecords(Context context, long currentDate) {

        AppLog.logSection(context, context.getString(R.string.syn140));

        // Records deleted on both sides are removed first, so the deleted-task scan below does not
        // visit them.
        deleteUnusedSyncRecords(context);

        Log.d("SyncClient", "updateSyncRecords: Updating sync records with Task Manager task modified date ...");

        int addedCount = 0;
        int updatedCount = 0;
        String[] projection = {"_id", "created", "modified", "task_id"};
        Cursor taskCursor = null;
        try {
            taskCursor = context.getContentResolver().
                    query(TaskManagerRecord.TASKS_URI,
                            projection,
                            null,
                            null,
                            null);
            if (taskCursor != null) {
                if (taskCursor.moveToFirst()) {
                    do {
                        // Arguments: task id, record id, created, modified.
                        int result = SyncRecordUtils.updateSyncRecord(context,
                                taskCursor.getLong(3),
                                taskCursor.getInt(0),
                                taskCursor.getLong(1),
                                taskCursor.getLong(2));
                        switch (result) {
                            case 1:
                                ++addedCount;
                                break;
                            case 2:
                                ++updatedCount;
                                break;
                        }
                    } while (taskCursor.moveToNext());
                }
            } else {
                AppLog.logError(context, "Error updating sync records, null cursor!");
            }
        } catch (Exception e) {
            clearSession(context);
            AppLog.logException(context, "Error updating sync records with task info.: ", e);
        }
        if (taskCursor != null) {
            taskCursor.close();
        }

        Log.d("SyncClient", "updateSyncRecords: Updating sync records with deleted task timestamp ...");

        int deletedCount = 0;
        try {

            // currentDate is taken before the first pass. This selects sync records whose modified
            // value is older than the start of this run and whose local task is not yet stamped
            // deleted.
            taskCursor = context.getContentResolver().query(SyncContract.SyncRecord.contentUri,
                    SyncContract.columns,
                    "(modified<?) AND (tasklist_deleted<1)",
                    new String[]{String.valueOf(currentDate)},
                    null);

            if (taskCursor != null) {
                if (taskCursor.moveToFirst()) {

                    TaskManagerRecord taskManagerRecord = new TaskManagerRecord();
                    SyncRecord syncRecord = new SyncRecord();
                    do {

                        syncRecord.readCursor(taskCursor);

                        taskManagerRecord.load(context, syncRecord.taskListRecordId);
                        // A live task with the same created time means this record should have
                        // been refreshed above. It is only checked for duplicates, never stamped
                        // deleted.
                        if (taskManagerRecord.getRecordId() >= 0 && taskManagerRecord.getCreated() == syncRecord.taskListCreated) {

                            AppLog.logMessage(context, "Warning, matching task found in ToDo Task Manager, sync record should have been updated (SyncRec ID:" + syncRecord.recordId + ") (Task Manager ID:" + syncRecord.taskListRecordId + ")", true);

                            Cursor dupCursor = null;
                            try {
                                dupCursor = context.getContentResolver().query(SyncContract.SyncRecord.contentUri,
                                        new String[]{"_id"},
                                        "tasklist_record_id=? AND tasklist_created=?",
                                        new String[]{String.valueOf(syncRecord.taskListRecordId), String.valueOf(syncRecord.taskListCreated)},
                                        null);

                                // The record is deleted only when more than one record links to
                                // the same task. A lone record is kept with just the warning.
                                if (dupCursor.getCount() > 1) {
                                    AppLog.logMessage(context, "Warning, deleting this sync record because " + String.valueOf(dupCursor.getCount()) + " sync records found with values (Task ID:" + syncRecord.taskListRecordId + ") (Task creation date:" + syncRecord.taskListCreated + ")", true);
                                    syncRecord.deleteRecord(context);
                                }
                            } catch (Exception e) {
                                Log.e("SyncClient", "updateSyncRecords: Error checking for duplicate records: " + e);
                            }
                            if (dupCursor != null) dupCursor.close();

                        } else {

                            if (taskManagerRecord.getRecordId() >= 0) {
                                AppLog.logMessage(context, "Task with record Id (" + syncRecord.taskListRecordId + ") found but task creation date is wrong, must be old sync record.", true);
                            }

                            Log.d("SyncClient", "Task with record Id (" + syncRecord.taskListRecordId + ") stamped as deleted in sync record!");

                            // The local task is gone or its id now belongs to another task. With
                            // tasklist_deleted set and ralvizo_deleted still 0, sendDeletedTasks
                            // sends this id to Ralvizo for deletion.
                            syncRecord.taskListDeleted = currentDate;
                            syncRecord.saveRecord(context);
                            syncRecord.printToLog();
                            deletedCount++;

                        }
                    } while (taskCursor.moveToNext());
                }
            } else {
                AppLog.logError(context, "Error updating sync records with task deleted date, null cursor!");
            }
        } catch (Exception e) {
            clearSession(context);
            AppLog.logException(context, "Error updating sync records with task deleted date: ", e);
        }
        if (taskCursor != null) {
            taskCursor.close();
        }
        AppLog.logLine(context, String.format(context.getString(R.string.syn150), addedCount, updatedCount, deletedCount));
    }

    /**
     * Each delete runs in its own try block, so a failure in one does not skip the other. total
     * counts only deletes that returned.
     */
    private void deleteUnusedSyncRecords(Context context) {

        int total = 0;

        try {
            // This deletes records in the sync record table that have been marked deleted on both clients.
            total = total + context.getContentResolver().delete(SyncContract.SyncRecord.contentUri,
                    "(ralvizo_deleted>0) AND (tasklist_deleted>0)", null);
        } catch (Exception e) {
            AppLog.logErrorDetail(context, "Error deleting unused sync records:", e, verbose);
        }

        try {
            // This deletes sync records that have no task ID from Ralvizo but are marked
            // as deleted in ToDo Task Manager.
            int count2 = context.getContentResolver().delete(SyncContract.SyncRecord.contentUri,
                    "(ralvizo_id=0) AND (tasklist_deleted>0)", null);

            Log.d("SyncClient", "updateSyncRecords: Deleted " + count2 + " unused sync records, no Ralvizo Id and task deleted from Task Manager.");

            total = total + count2;
        } catch (Exception e) {
            AppLog.logErrorDetail(context, "Error deleting unused sync records:", e, verbose);
        }

        if (total > 0) {
            AppLog.logLine(context, String.format(context.getString(R.string.syn180), total));
        }
    }

    private void showSyncTime(Context context) {

        StringBuilder builder = new StringBuilder();

        // lastSyncSeconds is in seconds and is multiplied by 1000 for formatDate.
        builder.append(String.format(context.getString(R.string.syn385), Tools.currentDateTime(), Tools.formatDate(super.lastSyncSeconds * 1000L)));
        builder.append("\n");
        AppLog.logParagraph(context, builder.toString());
    }

    private static String getNewLine(Context context) {
        return context.getString(R.string.start_of_new_line);
    }

    // Send all the new task records to Ralvizo.
    private void sendNewTasks(Context context) throws ApiException {

        // Selects local tasks that were never sent, that is, linked to a local record but with no
        // Ralvizo id, and not deleted locally.
        Cursor syncRecordCursor = null;
        try {
            // Find sync records that have no task id number from Ralvizo, a positive
            // task list record id and are not deleted; these are the tasks to add.
            syncRecordCursor = context.getContentResolver().query(SyncContract.SyncRecord.contentUri,
                    SyncContract.columns,
                    "(tasklist_record_id>0) AND (ralvizo_id=0) AND (tasklist_deleted=0)",
                    null,
                    null);

            // One list feeds both passes below. Each pass filters it by parentTaskId.
            ArrayList<SyncRecordUtils.SyncRecord> sendList = SyncRecordUtils.buildSendList(context, syncRecordCursor);

            if (sendList.size() > 0) {
                AppLog.logSection(context, String.format(context.getString(R.string.syn230), sendList.size()));
                // Every task has parentTaskId either 0 or not 0, so across the two passes each
                // task is sent exactly once. All parents' add requests complete, saving their
                // Ralvizo ids in the sync records, before any child is sent.
                sendNewTaskList(context, sendList, 1);   // Send parent tasks first.
                sendNewTaskList(context, sendList, 2);   // Send children tasks second.
            }

        } catch (ApiException ae) {
            // Rethrown without clearing the session here. The calls that raise it have already
            // done so.
            throw new ApiException(ae.errorCode, ae.getMessage());
        } catch (Exception e) {
            clearSession(context);
            AppLog.logException(context, context.getString(R.string.err805), e);
        }
        // The cursor is closed only after both passes have finished reading through the list built
        // from it.
        if (syncRecordCursor != null) {
            syncRecordCursor.close();
        }
    }

    // Send out any deleted tasks.
    private void sendDeletedTasks(Context context) {

        Cursor recordCursor = null;
        try {

            // Selects records deleted locally but not yet on Ralvizo.
            recordCursor = context.getContentResolver().query(SyncContract.SyncRecord.contentUri,
                    SyncContract.columns,
                    "(ralvizo_deleted=0) AND (tasklist_deleted>0)",
                    null,
                    null);

            Log.d("SyncClient", "sendDeletedTasks: Found " + recordCursor.getCount() + " records.");

            if (recordCursor.moveToFirst()) {

                AppLog.logLine(context, String.format(context.getString(R.string.syn250), recordCursor.getCount()));
                connect(context);

                SyncRecord syncRecord = new SyncRecord();
                String deleteString = "";
                int deleteCount = 0;
                do {

                    syncRecord.readCursor(recordCursor);

                    Log.d("SyncClient", "sendDeletedTasks: Send ID to Ralvizo for deletion (SyncRec ID:" + syncRecord.recordId + ") (Task Manager ID:" + syncRecord.taskListRecordId + ")  (Ralvizo ID:" + syncRecord.ralvizoId + ")");

                    if (!deleteString.equals("")) {
                        deleteString += "%2C";
                    }

                    // Each id is quoted and joined with "%2C", the same URL-encoded comma used for
                    // task batches.
                    deleteString += "\"" + String.valueOf(syncRecord.ralvizoId) + "\"";
                    deleteCount++;

                    // Ids are sent in batches of 46, because sending starts once the count passes
                    // 45. For example, 100 records go as 46, 46 and 8.
                    if (deleteCount > 45) {
                        // Only ids Ralvizo returns get ralvizo_deleted set. Any other id stays
                        // selected and is sent again on the next sync.
                        AppLog.logLine(context, sendDeleteRequest(context, deleteCount, deleteString));
                        deleteString = "";
                        deleteCount = 0;
                    }

                } while (recordCursor.moveToNext());

                if (deleteCount > 0) {
                    AppLog.logLine(context, sendDeleteRequest(context, deleteCount, deleteString));
                }

            }

        } catch (Exception e) {
            clearSession(context);
            AppLog.logException(context, context.getString(R.string.err805), e);
        }
        // As in sendNewTasks, the cursor is closed after the try, so a failed request closes it too.
        if (recordCursor != null) {
            recordCursor.close();
        }

    }

    // Scan for modified tasks in the ToDo Task Manager and then send them to Ralvizo
    private void sendEditedTasks(Context context) {

        Cursor syncRecordCursor = null;
        try {
            // Selects tasks linked to Ralvizo whose local modified time is newer than their last
            // sync and that are not deleted.
            syncRecordCursor = context.getContentResolver().

                    query(SyncContract.SyncRecord.contentUri,
                            SyncContract.columns,
                            "(tasklist_modified>last_sync) AND (tasklist_deleted<1) AND (ralvizo_id>0)",
                            null,
                            null);

            ArrayList<SyncRecordUtils.SyncRecord> editSendList = SyncRecordUtils.buildSendList(context, syncRecordCursor);
            if (editSendList.size() > 0) {
                AppLog.logSection(context, String.format(context.getString(R.string.syn240), editSendList.size()));
            }

            // Called even for an empty list. The loop then goes straight to the end and sends
            // nothing.
            sendEditTaskList(context, editSendList, 0);

        } catch (Exception e) {
            clearSession(context);
            AppLog.logException(context, context.getString(R.string.err805), e);
        }
        // Closed after sendEditTaskList returns, which never throws, so this line is always
        // reached.
        if (syncRecordCursor != null) {
            syncRecordCursor.close();
        }
    }

    /**
     * The four category syncs differ only in URIs, column names, API calls, record type and which
     * account time they start from.
     */
    private void syncFolders(final Context context) throws ApiException {

        SyncEngine foldersSync = new SyncEngine() {

            // Content Provider access
            @Override
            protected Uri getContentUri() {
                return FolderContract.FolderRecord.CONTENT_URI;
            }

            @Override
            protected Uri getListUri() {
                return TaskManagerRecord.DISTINCT_TASKS_URI;
            }

            @Override
            protected String getIdColumn() {
                return "category";
            }

            @Override
            protected String getTimestampColumn() {
                return "modified";
            }

            // Remote access - Get folder list from Ralvizo
            @Override
            protected List<?> fetchRemoteItems() throws ApiException {

                connect(context);
                return apiClient.getFolders(credentials);
            }

            // Remote access - Send a folder with this name to Ralvizo
            @Override
            protected List<?> fetchItemsByName(String name) {

                connect(context);
                RalvizoFolder ralvizoFolder = new RalvizoFolder();
                ralvizoFolder.setName(name);
                return apiClient.addFolder(credentials, ralvizoFolder);
            }

            @Override
            protected RalvizoEntity createItem() {
                return new FolderSyncRecord();
            }

            @Override
            protected void notifyChanged(Context context) {
                // Any change the engine reports clears the session, the same as after task errors.
                clearSession(context);
            }

        };

        foldersSync.setParentId(userId);
        foldersSync.setFieldName(context.getString(R.string.fld110));
        foldersSync.setFieldsName(context.getString(R.string.fld210));
        // Each category engine gets the account's last edit of its own list as its last-sync time.
        foldersSync.setLastSyncTime(super.syncState.getLastEditFolder());
        foldersSync.sync(context);
    }

    private void syncContexts(final Context context) throws ApiException {

        SyncEngine contextsSync = new SyncEngine() {

            // Content Provider access
            @Override
            protected Uri getContentUri() {
                return ContextContract.RecordColumns.CONTENT_URI;
            }

            @Override
            protected Uri getListUri() {
                return TaskManagerRecord.DISTINCT_TASKS_URI;
            }

            @Override
            protected String getIdColumn() {
                return "context";
            }

            @Override
            protected String getTimestampColumn() {
                return "modified_date";
            }

            // Remote access - Get context list from Ralvizo
            @Override
            protected List<?> fetchRemoteItems() throws ApiException {

                connect(context);
                return apiClient.getContexts(credentials);
            }

            // Remote access - Send a context with this name to Ralvizo
            @Override
            protected List<?> fetchItemsByName(String name) {

                connect(context);
                RalvizoContext ralvizoContext = new RalvizoContext();
                ralvizoContext.setName(name);
                return apiClient.addContext(credentials, ralvizoContext);
            }

            @Override
            protected RalvizoEntity createItem() {
                return new ContextSyncRecord();
            }

            @Override
            protected void notifyChanged(Context context) {
                clearSession(context);
            }

        };

        contextsSync.setParentId(userId);
        contextsSync.setFieldName(context.getString(R.string.fld120));
        contextsSync.setFieldsName(context.getString(R.string.fld220));
        contextsSync.setLastSyncTime(super.syncState.getLastEditContext());
        contextsSync.sync(context);
    }

    private void syncGoals(final Context context) throws ApiException {

        SyncEngine goalsSync = new SyncEngine() {

            // Content Provider access
            @Override
            protected Uri getContentUri() {
                return GoalContract.GoalRecord.CONTENT_URI;
            }

            @Override
            protected Uri getListUri() {
                return TaskManagerRecord.DISTINCT_TASKS_URI;
            }

            @Override
            protected String getIdColumn() {
                return "goal";
            }

            @Override
            protected String getTimestampColumn() {
                return "modified_date";
            }

            // Remote access - Get goal list from Ralvizo
            @Override
            protected List<?> fetchRemoteItems() throws ApiException {

                connect(context);
                return apiClient.getGoals(credentials);
            }

            // Remote access - Send a goal with this name to Ralvizo
            @Override
            protected List<?> fetchItemsByName(String name) {

                connect(context);
                RalvizoGoal ralvizoGoal = new RalvizoGoal();
                ralvizoGoal.setName(name);
                return apiClient.addGoal(credentials, ralvizoGoal);
            }

            @Override
            protected RalvizoEntity createItem() {
                return new GoalSyncRecord();
            }

            @Override
            protected void notifyChanged(Context context) {
                clearSession(context);
            }

        };

        goalsSync.setParentId(userId);
        goalsSync.setFieldName(context.getString(R.string.fld130));
        goalsSync.setFieldsName(context.getString(R.string.fld230));
        goalsSync.setLastSyncTime(super.syncState.getLastEditGoal());
        goalsSync.sync(context);
    }

    private void syncLocations(final Context context) throws ApiException {

        SyncEngine locationsSync = new SyncEngine() {

            // Content Provider access
            @Override
            protected Uri getContentUri() {
                return LocationContract.LocationRecord.contentUri;
            }

            @Override
            protected Uri getListUri() {
                return TaskManagerRecord.DISTINCT_TASKS_URI;
            }

            @Override
            protected String getIdColumn() {
                return "location";
            }

            @Override
            protected String getTimestampColumn() {
                return "modified_date";
            }

            // Remote access - Get location list from Ralvizo
            @Override
            protected List<?> fetchRemoteItems() throws ApiException {

                connect(context);
                return apiClient.getLocations(credentials);
            }

            // Remote access - Send a location with this name to Ralvizo
            @Override
            protected List<?> fetchItemsByName(String name) {

                connect(context);
                RalvizoLocation newLocation = new RalvizoLocation();
                newLocation.setName(name);
                return apiClient.addLocation(credentials, newLocation);
            }

            @Override
            protected RalvizoEntity createItem() {
                return new LocationSyncRecord();
            }

            @Override
            protected void notifyChanged(Context context) {
                clearSession(context);
            }

        };

        locationsSync.setParentId(userId);
        locationsSync.setFieldName(context.getString(R.string.fld140));
        locationsSync.setFieldsName(context.getString(R.string.fld240));
        locationsSync.setLastSyncTime(super.syncState.getLastEditLocation());
        locationsSync.sync(context);
    }

    // Display the current account information.
    public void reportAccountInfo(Context context) throws ApiException {

        AppLog.logSection(context, context.getString(R.string.syn170));

        try {

            // The account state loaded here supplies the skip times used by retrieveTasks and
            // retrieveDeletedTasks and the category sync times.
            loadAccount(context);

            AppLog.logMessage(context, context.getString(R.string.acc100) + String.valueOf(syncState.isPro()), true);
            AppLog.logMessage(context, context.getString(R.string.acc110) + String.valueOf(syncState.getTimeZone()), true);
            // Account times are in seconds and are multiplied by 1000 for formatDate.
            AppLog.logMessage(context, context.getString(R.string.acc120) + Tools.formatDate(syncState.getLastEditTask() * 1000L), true);
            AppLog.logMessage(context, context.getString(R.string.acc130) + Tools.formatDate(syncState.getLastEditFolder() * 1000L), true);
            AppLog.logMessage(context, context.getString(R.string.acc140) + Tools.formatDate(syncState.getLastEditContext() * 1000L), true);
            AppLog.logMessage(context, context.getString(R.string.acc150) + Tools.formatDate(syncState.getLastEditGoal() * 1000L), true);
            AppLog.logMessage(context, context.getString(R.string.acc160) + Tools.formatDate(syncState.getLastEditLocation() * 1000L), true);

        } catch (ApiException ae) {
            clearSession(context);
            AppLog.logErrorDetail(context, context.getString(R.string.err805), ae, verbose);
            throw new ApiException(ae.errorCode, ae.getMessage());
        } catch (Exception e) {
            clearSession(context);
            AppLog.logErrorDetail(context, context.getString(R.string.err805), e, verbose);
            // Non-API failures are wrapped with code -1 and rethrown. sync then stops before any
            // task is touched.
            throw new ApiException(-1, e.toString());
        }
    }

    /**
     * synchronized lets only one sync run at a time on this client instance.
     */
    public synchronized void sync(Context context) throws ApiException {

        // The start time is taken once. The same instant is passed to updateSyncRecords and saved
        // in seconds at the end.
        long currentDateMilliSeconds = System.currentTimeMillis();
        // The last-sync value is set to 0 before any work. saveLastSync is reached only if no step
        // before it throws.
        setLastSync(context, 0L);
        initialize(context);
        showSyncTime(context);
        reportAccountInfo(context);

        // This runs first, so sync records hold current local modified times and deletion stamps
        // before any step selects records from them.
        updateSyncRecords(context, currentDateMilliSeconds);

        syncFolders(context);
        syncContexts(context);
        syncGoals(context);
        syncLocations(context);
        sendNewTasks(context);

        // Runs after sendNewTasks, so deletions stamped by updateSyncRecords go to Ralvizo before
        // anything is downloaded.
        sendDeletedTasks(context);

        // Retrieve tasks modified since 60 seconds before currentSeconds().
        TaskFilter filter = new TaskFilter();
        filter.useDefaultFields();
        filter.setModAfter(String.valueOf(currentSeconds() - 60L));
        retrieveTasks(context, filter);

        // currentSeconds() is the previous sync's start, as for the task filter: deletions since
        // then are fetched.
        retrieveDeletedTasks(context, currentSeconds());

        // Runs last. Tasks just updated from Ralvizo have lastSync at or after taskListModified,
        // so they are not sent back as edits.
        sendEditedTasks(context);

        // Stored in seconds: for example, 1,700,000,000,123 ms becomes 1,700,000,000.
        saveLastSync(context, currentDateMilliSeconds / 1000L);

    }

}
