/*
 * Models one task as plain fields and converts it in two directions. updateRecord fills the fields
 * from a TaskManagerRecord: it turns millisecond times into seconds, maps the priority scale, and
 * looks up folder, context, goal and location names to get their Ralvizo ids. It also packs extra
 * values into a meta string. toString then renders the fields as a JSON-like object with
 * percent-encoded punctuation. When the id is not positive it builds an insert that leaves out
 * most default fields, and otherwise an update that sends every field. The constructor and
 * resetData set the same defaults, so a new or reset task is always serialized as an insert.
 */
package com.galnerex.android.ralvizo.data;

import android.content.Context;
import android.util.Log;

import app.ralvizo.sync.core.api.ParameterEncoder;
import app.sync.SyncRecordUtils;

import java.util.TimeZone;

public class RalvizoTask {

  long added;
  int children;
  /**
   * completed, dueDate and startDate hold seconds since the epoch, as updateRecord sets them.
   * toString shifts them into the default time zone.
   */
  long completed;
  int context;
  long dueDate;
  int dueDateMod;
  long dueTime;
  int folder;
  int goal;
  /**
   * -1 when unset. toString treats any id of 0 or below as a new task.
   */
  int id;
  /**
   * Minutes of total work, as updateRecord derives it.
   */
  int length;
  int location;
  String meta;
  long modified;
  String note;
  int order;
  int parent;
  Priority priority;
  int reminder;
  int repeatFrom;
  String repeat;
  boolean star;
  Status status;
  long startDate;
  long startTime;
  String tag;
  String title;
  /**
   * Seconds of actual work, as updateRecord derives it.
   */
  long timer;
  long timeron;

  /**
   * Numbers start at 0 and strings at null, with id -1, priority MEDIUM and status NONE. toString
   * calls getValue on priority and status, so those two start non-null.
   */
  public RalvizoTask() {
    this.id = -1;
    this.title = null;
    this.tag = null;
    this.folder = 0;
    this.context = 0;
    this.goal = 0;
    this.location = 0;
    this.parent = 0;
    this.children = 0;
    this.order = 0;
    this.dueDate = 0L;
    this.dueDateMod = 0;
    this.startDate = 0L;
    this.dueTime = 0L;
    this.startTime = 0L;
    this.reminder = 0;
    this.repeat = null;
    this.repeatFrom = 0;
    this.status = Status.NONE;
    this.length = 0;
    this.priority = Priority.MEDIUM;
    this.star = false;
    this.modified = 0L;
    this.completed = 0L;
    this.added = 0L;
    this.timer = 0L;
    this.timeron = 0L;
    this.note = null;
    this.meta = null;
  }

  public long getAdded() {
    return this.added;
  }

  public int getChildren() {
    return this.children;
  }

  public long getCompleted() {
    return this.completed;
  }

  public int getContext() {
    return this.context;
  }

  public long getDueDate() {
    return this.dueDate;
  }

  public int getDueDateMod() {
    return this.dueDateMod;
  }

  public long getDueTime() {
    return this.dueTime;
  }

  public int getFolder() {
    return this.folder;
  }

  public int getGoal() {
    return this.goal;
  }

  public int getId() {
    return this.id;
  }

  public int getLength() {
    return this.length;
  }

  public int getLocation() {
    return this.location;
  }

  public String getMeta() {
    return this.meta;
  }

  public long getModified() {
    return this.modified;
  }

  public String getNote() {
    return this.note;
  }

  public int getOrder() {
    return this.order;
  }

  public int getParent() {
    return this.parent;
  }

  public Priority getPriority() {
    return this.priority;
  }

  public int getReminder() {
    return this.reminder;
  }

  public String getRepeat() {
    return this.repeat;
  }

  public int getRepeatFrom() {
    return this.repeatFrom;
  }

  public boolean getStar() {
    return this.star;
  }

  public long getStartDate() {
    return this.startDate;
  }

  public long getStartTime() {
    return this.startTime;
  }

  public Status getStatus() {
    return this.status;
  }

  public String getTag() {
    return this.tag;
  }

  public long getTimer() {
    return this.timer;
  }

  public long getTimeron() {
    return this.timeron;
  }

  public String getTitle() {
    return this.title;
  }

  /**
   * Must match the constructor's defaults. After a reset the id is -1, so the next toString takes
   * the insert branch.
   */
  public void resetData() {
    this.id = -1;
    this.title = null;
    this.tag = null;
    this.folder = 0;
    this.context = 0;
    this.goal = 0;
    this.location = 0;
    this.parent = 0;
    this.children = 0;
    this.order = 0;
    this.dueDate = 0;
    this.dueDateMod = 0;
    this.startDate = 0L;
    this.dueTime = 0L;
    this.startTime = 0L;
    this.reminder = 0;
    this.repeat = null;
    this.repeatFrom = 0;
    this.status = Status.NONE;
    this.length = 0;
    this.priority = Priority.MEDIUM;
    this.star = false;
    this.modified = 0;
    this.completed = 0;
    this.added = 0;
    this.timer = 0L;
    this.timeron = 0L;
    this.note = null;
    this.meta = null;
  }

  public void setAdded(long added) {
    this.added = added;
  }

  public void setChildren(int children) {
    this.children = children;
  }

  public void setCompleted(long completed) {
    this.completed = completed;
  }

  public void setContext(int context) {
    this.context = context;
  }

  public void setDueDate(long dueDate) {
    this.dueDate = dueDate;
  }

  public void setDueDateMod(int dueDateMod) {
    this.dueDateMod = dueDateMod;
  }

  public void setDueTime(long dueTime) {
    this.dueTime = dueTime;
  }

  public void setFolder(int folder) {
    this.folder = folder;
  }

  public void setGoal(int goal) {
    this.goal = goal;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setLength(int length) {
    this.length = length;
  }

  public void setLocation(int location) {
    this.location = location;
  }

  public void setMeta(String meta) {
    this.meta = meta;
  }

  public void setModified(long modified) {
    this.modified = modified;
  }

  /**
   * A note over 5000 characters keeps its first 5000 and gets a fixed notice appended, so the
   * stored note can be longer than 5000. For example, a 6000-character note becomes 5000
   * characters plus the notice. A null note throws NullPointerException.
   */
  public void setNote(String note) {
    String value = note;
    if (note.length() > 5000) {
      value = note.substring(0, 5000) + "...(Notes truncated by Ralvizo.com Sync Add-on).";
    }
    this.note = value;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  public void setParent(int parent) {
    this.parent = parent;
  }

  public void setPriority(Priority priority) {
    this.priority = priority;
  }

  public void setReminder(int reminder) {
    this.reminder = reminder;
  }

  public void setRepeat(String repeat) {
    this.repeat = repeat;
  }

  /**
   * Clamps the value to 0 or 1: -3 becomes 0 and 7 becomes 1.
   */
  public void setRepeatFrom(int repeatFrom) {
    if (repeatFrom < 0)
      repeatFrom = 0;
    else if (repeatFrom > 1)
      repeatFrom = 1;
    this.repeatFrom = repeatFrom;
  }

  public void setStar(boolean star) {
    this.star = star;
  }

  public void setStartDate(long startDate) {
    this.startDate = startDate;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public void setStatus(Status status) {
    // A null status is replaced by whatever Status.VALUE_MAP holds for key 0.
    this.status = (status == null ? Status.VALUE_MAP.get(0) : status);
  }

  public void setTag(String tag) {
    // Cuts the tag to 64 characters with no trim. A null tag throws NullPointerException.
    this.tag = (tag.length() > 64 ? tag.substring(0, 64) : tag);
  }

  public void setTimer(long timer) {
    this.timer = timer;
  }

  public void setTimeron(long timeron) {
    this.timeron = timeron;
  }

  public void setTitle(String title) {
    // Cuts the title to 255 characters and does not trim it, unlike the item names. A null title
    // throws NullPointerException.
    this.title = (title.length() > 255 ? title.substring(0, 255) : title);
  }

  /**
   * Writes every field to the debug log under tag "RalvizoTask", spread over eight lines.
   */
  public void toLog() {
    Log.d("RalvizoTask", "PrintRecordToLog: (id:" + this.id + ") (status:" + this.status + ") (title:" + this.title + ") (added:" + this.added + ") (modified:" + this.modified + ") (completed:" + this.completed + ")");
    Log.d("RalvizoTask", "(parent:" + this.parent + ") (priority:" + this.priority + ") (star:" + this.star + ") (tag:" + this.tag + ")");
    Log.d("RalvizoTask", "(folder:" + this.folder + ") (context:" + this.context + ") (goal:" + this.goal + ") (location:" + this.location + ")");
    Log.d("RalvizoTask", "(startdate:" + this.startDate + ") (starttime:" + this.startTime + ") (duedate:" + this.dueDate + ") (duetime:" + this.dueTime + ") (length:" + this.length + ")");
    Log.d("RalvizoTask", "(duedatemod:" + this.dueDateMod + ") (repeat:" + this.repeat + ") (repeatfrom:" + this.repeatFrom + ")");
    Log.d("RalvizoTask", "(timer:" + this.timer + ") (timeron" + this.timeron + ") (reminder:" + this.reminder + ")");
    Log.d("RalvizoTask", "(note:" + this.note + ")");
    Log.d("RalvizoTask", "(meta:" + this.meta + ")");
  }

  @Override
  public String toString()
  {
    // A positive id means the task already has a Ralvizo id, so the update branch is built. An id
    // of 0 or -1 builds an insert.
    boolean bInsert = true;
    if (this.id > 0) {
      bInsert = false;
    }
    // The object uses %3A for each colon and %2C for each comma, while quotes and braces stay
    // literal. String values go through ParameterEncoder, and numbers are written as quoted
    // decimal text.
    ParameterEncoder encoder = new ParameterEncoder();
    StringBuffer sb = new StringBuffer();
    sb.append("{");
    // The insert starts with the title, which has no leading %2C, so every later field starts with
    // one.
    if (bInsert) {
      //
      // INSERT
      //
      sb.append("\"title\"%3A\"" + encoder.encode(getTitle()) + "\"");
      // Priority is sent as the number from its getValue.
      int iPriority = this.priority.getValue();
      sb.append("%2C\"priority\"%3A\"" + String.valueOf(iPriority) + "\"");
      // In an insert, meta, note and tag are sent only when they are non-null and non-empty.
      if ((meta != null) && (!meta.equals(""))){
        sb.append("%2C\"meta\"%3A\"" + encoder.encode(getMeta()) + "\"");
      }
      if ((note != null) && (!note.equals(""))) {
        sb.append("%2C\"note\"%3A\"" + encoder.encode(getNote()) + "\"");
      }
      if ((tag != null) && (!tag.equals(""))) {
        sb.append("%2C\"tag\"%3A\"" + encoder.encode(getTag()) + "\"");
      }
      // dueDate is in seconds, but TimeZone.getOffset takes and returns milliseconds. So the date
      // is scaled up by 1000, the offset is scaled down by 1000, and the offset is added to the
      // date. For example, in a zone at UTC+2, 1700000000 becomes 1700007200. duetime is sent with
      // the same value as duedate.
      if (dueDate != 0) {
        TimeZone timeZone = TimeZone.getDefault();
        sb.append("%2C\"duedate\"%3A\"" + String.valueOf(dueDate + timeZone.getOffset(dueDate * 1000L) / 1000) + "\"");
        sb.append("%2C\"duetime\"%3A\"" + String.valueOf(dueDate + timeZone.getOffset(dueDate * 1000L) / 1000) + "\"");
        sb.append("%2C\"duedatemod\"%3A\"" + String.valueOf(dueDateMod) + "\"");
      }
      // startdate uses the same offset shift as duedate, and starttime repeats the startdate
      // value.
      if (startDate != 0) {
        TimeZone timeZone = TimeZone.getDefault();
        sb.append("%2C\"startdate\"%3A\"" + String.valueOf(startDate + timeZone.getOffset(startDate * 1000L) / 1000) + "\"");
        sb.append("%2C\"starttime\"%3A\"" + String.valueOf(startDate + timeZone.getOffset(startDate * 1000L) / 1000) + "\"");
      }
      // completed gets the same default-zone offset shift as the dates above.
      if (completed != 0) {
        TimeZone timeZone = TimeZone.getDefault();
        sb.append("%2C\"completed\"%3A\"" + String.valueOf(completed + timeZone.getOffset(completed * 1000L) / 1000) + "\"");
      }
      // In an insert, a status whose value is 0 is left out.
      if (getStatus().getValue() != 0) {
        sb.append("%2C\"status\"%3A\"" + String.valueOf(getStatus().getValue()) + "\"");
      }
      // In an insert, folder, context, goal, location, parent, children, length and timer are each
      // left out when they are 0.
      if (folder != 0) {
        sb.append("%2C\"folder\"%3A\"" + String.valueOf(folder) + "\"");
      }
      if (context != 0) {
        sb.append("%2C\"context\"%3A\"" + String.valueOf(context) + "\"");
      }
      if (goal != 0) {
        sb.append("%2C\"goal\"%3A\"" + String.valueOf(goal) + "\"");
      }
      if (location != 0) {
        sb.append("%2C\"location\"%3A\"" + String.valueOf(location) + "\"");
      }
      if (parent != 0) {
        sb.append("%2C\"parent\"%3A\"" + String.valueOf(parent) + "\"");
      }
      if (children != 0) {
        sb.append("%2C\"children\"%3A\"" + String.valueOf(children) + "\"");
      }
      if (length != 0) {
        sb.append("%2C\"length\"%3A\"" + String.valueOf(length) + "\"");
      }
      if (timer != 0L) {
        sb.append("%2C\"timer\"%3A\"" + String.valueOf(timer) + "\"");
      }
    } else {
      //
      // UPDATE
      //
      if (id > 0) {
        // This branch is only reached with id > 0, so the id is always written here. It opens the
        // object, so the title after it carries the leading %2C.
        sb.append("\"id\"%3A\"" + String.valueOf(id) + "\"");
      }
      sb.append("%2C\"title\"%3A\"" + encoder.encode(getTitle()) + "\"");
      int iPriority = this.priority.getValue();
      sb.append("%2C\"priority\"%3A\"" + String.valueOf(iPriority) + "\"");
      // In an update, meta, note and tag are sent whenever they are non-null, even when empty.
      // Only null leaves them out.
      if (meta != null) {
        sb.append("%2C\"meta\"%3A\"" + encoder.encode(getMeta()) + "\"");
      }
      if (note != null) {
        sb.append("%2C\"note\"%3A\"" + encoder.encode(getNote()) + "\"");
      }
      if (tag != null) {
        sb.append("%2C\"tag\"%3A\"" + encoder.encode(getTag()) + "\"");
      }
      // An update sends zero dates as an explicit 0 instead of skipping them, and sets duedatemod
      // to 0 as well.
      if (dueDate == 0) {
        sb.append("%2C\"duedate\"%3A\"" + String.valueOf(0) + "\"");
        sb.append("%2C\"duetime\"%3A\"" + String.valueOf(0) + "\"");
        sb.append("%2C\"duedatemod\"%3A\"" + String.valueOf(0) + "\"");
      } else {
        TimeZone timeZone = TimeZone.getDefault();
        sb.append("%2C\"duedate\"%3A\"" + String.valueOf(dueDate + timeZone.getOffset(dueDate * 1000L) / 1000) + "\"");
        sb.append("%2C\"duetime\"%3A\"" + String.valueOf(dueDate + timeZone.getOffset(dueDate * 1000L) / 1000) + "\"");
        sb.append("%2C\"duedatemod\"%3A\"" + String.valueOf(dueDateMod) + "\"");
      }
      // A zero start date is likewise sent as 0 for both startdate and starttime.
      if (startDate == 0) {
        sb.append("%2C\"startdate\"%3A\"" + String.valueOf(0) + "\"");
        sb.append("%2C\"starttime\"%3A\"" + String.valueOf(0) + "\"");
      } else {
        TimeZone timeZone = TimeZone.getDefault();
        sb.append("%2C\"startdate\"%3A\"" + String.valueOf(startDate + timeZone.getOffset(startDate * 1000L) / 1000) + "\"");
        sb.append("%2C\"starttime\"%3A\"" + String.valueOf(startDate + timeZone.getOffset(startDate * 1000L) / 1000) + "\"");
      }
      // A zero completed time is sent as 0. Any other value gets the offset shift.
      if (completed == 0) {
        sb.append("%2C\"completed\"%3A\"" + String.valueOf(0) + "\"");
      } else {
        TimeZone timeZone = TimeZone.getDefault();
        sb.append("%2C\"completed\"%3A\"" + String.valueOf(completed + timeZone.getOffset(completed * 1000L) / 1000) + "\"");
      }
      // An update sends all the remaining fields every time, zeros included.
      sb.append("%2C\"status\"%3A\"" + String.valueOf(getStatus().getValue()) + "\"");
      sb.append("%2C\"folder\"%3A\"" + String.valueOf(folder) + "\"");
      sb.append("%2C\"context\"%3A\"" + String.valueOf(context) + "\"");
      sb.append("%2C\"goal\"%3A\"" + String.valueOf(goal) + "\"");
      sb.append("%2C\"location\"%3A\"" + String.valueOf(location) + "\"");
      sb.append("%2C\"parent\"%3A\"" + String.valueOf(parent) + "\"");
      sb.append("%2C\"children\"%3A\"" + String.valueOf(children) + "\"");
      sb.append("%2C\"length\"%3A\"" + String.valueOf(length) + "\"");
      sb.append("%2C\"timer\"%3A\"" + String.valueOf(timer) + "\"");
    }
    // Both branches end with repeatfrom, which setRepeatFrom keeps at 0 or 1. repeat follows
    // whenever it is non-null, and after updateRecord it is never null, so it is then always sent.
    sb.append("%2C\"repeatfrom\"%3A\"" + String.valueOf(getRepeatFrom()) + "\"");
    if (repeat != null) {
      sb.append("%2C\"repeat\"%3A\"" + encoder.encode(repeat) + "\"");
    }
    sb.append("}");
    return sb.toString();
  }

  /**
   * Overwrites this task from the record but leaves the id alone. The record's title, description,
   * tags, status and contacts must be non-null, because they reach length checks or trim calls.
   */
  public void updateRecord(Context context, TaskManagerRecord record) {
    setTitle(record.getTitle());
    // Record times are in milliseconds and are divided by 1000. For example, 1700000000123 becomes
    // 1700000000, and zero or negative becomes 0.
    if (record.getDueDate() > 0L) {
      setDueDate(record.getDueDate() / 1000L);
    } else {
      setDueDate(0L);
    }
    // The record's priorities 1 to 5 map in reverse to Priority values 3 down to -1: 1 gives 3, 3
    // gives 1 and 5 gives -1. Any other number falls back to 1, the same as record priority 3.
    switch (record.getPriority()) {
    case 1:
      setPriority(Priority.VALUE_MAP.get(3));
      break;
    case 2:
      setPriority(Priority.VALUE_MAP.get(2));
      break;
    case 3:
      setPriority(Priority.VALUE_MAP.get(1));
      break;
    case 4:
      setPriority(Priority.VALUE_MAP.get(0));
      break;
    case 5:
      setPriority(Priority.VALUE_MAP.get(-1));
      break;
    default:
      setPriority(Priority.VALUE_MAP.get(1));
    }
    setNote(record.getDescription());
    if (record.getCompleted() > 0L) {
      setCompleted(record.getCompleted() / 1000L);
    } else {
      setCompleted(0L);
    }
    setTag(record.getTags());
    if (record.getStartDate() > 0L) {
      setStartDate(record.getStartDate() / 1000L);
    } else {
      setStartDate(0L);
    }
    // Total work in milliseconds becomes length in minutes. For example, 5400000 / 60000 = 90; any
    // remainder is dropped, and the long is cast to int.
    setLength((int) (record.getTotalWork() / 60000L));

    // Each lookup uses a new sync record, and the int returned by syncByName is not checked. Only
    // the Ralvizo id the record holds afterwards is used.
    FolderSyncRecord folderRecord = new FolderSyncRecord();
    folderRecord.syncByName(context, record.getCategory());
    // The folder value stored here is the Ralvizo id of the record looked up by name. Context, goal and
    // location below work the same way.
    setFolder(folderRecord.getRalvizoId());

    ContextSyncRecord contextRecord = new ContextSyncRecord();
    contextRecord.syncByName(context, record.getContext());
    setContext(contextRecord.getRalvizoId());

    GoalSyncRecord goalRecord = new GoalSyncRecord();
    goalRecord.syncByName(context, record.getGoal());
    setGoal(goalRecord.getRalvizoId());

    LocationSyncRecord locationRecord = new LocationSyncRecord();
    locationRecord.syncByName(context, record.getLocation());
    setLocation(locationRecord.getRalvizoId());

    setStar(record.isFlag());
    // Actual work in milliseconds becomes timer in seconds, and zero or negative gives 0.
    if (record.getActualWork() > 0L) {
      setTimer(record.getActualWork() / 1000L);
    } else {
      setTimer(0L);
    }

    // meta collects KEY=value entries, each ended by *|*, for example
    // STATUS=Waiting*|*PERCENT_COMPLETED=50.0*|*. It is stored only when non-empty, so an earlier
    // meta stays when nothing is added.
    String meta = "";

    // The trimmed name is looked up in Status.NAME_MAP. A miss gives null, which setStatus
    // replaces with the value-0 status before the check below.
    String statusText = record.getStatus().trim();
    setStatus(Status.NAME_MAP.get(statusText));
    // Unknown status names are kept in the meta text and the status falls back to NONE
    if (!getStatus().toString().equals(statusText)) {
      meta = meta + "STATUS=" + statusText + "*|*";
      setStatus(Status.NONE);
    }
    
    AlarmSettings.AlarmResult alarmResult;
    AlarmSettings alarmSettings = record.getAlarm();
    // Without alarm settings the reminder is 0. Otherwise the result code becomes the reminder,
    // and any non-empty value text goes into meta as ALARM=.
    if (alarmSettings != null) {
      alarmResult = alarmSettings.buildResult();
      setReminder(alarmResult.code);
      if ((alarmResult.value != null)
        && (!alarmResult.value.equals(""))) {
          meta = meta + "ALARM=" + alarmResult.value + "*|*";
      }
    } else {
      setReminder(0);
    }

    RepeatingTaskSettingsConverter.ConvertedSettings repeatResult;
    // The converter's result gives repeatFrom (clamped to 0 or 1) and the description stored as
    // repeat, with an empty string when that description is null. It also gives a stored value for
    // meta.
    RepeatingTaskSettingsConverter repeatSettings = new RepeatingTaskSettingsConverter(record.getRepeat());
    repeatResult = repeatSettings.describe();
    setRepeatFrom(repeatResult.repeatFrom);
    if (repeatResult.description != null) {
      setRepeat(repeatResult.description);
    } else {
      setRepeat("");
    }
    if ((repeatResult.storedValue != null)
      && (!repeatResult.storedValue.equals(""))) {
        // A stored value that begins with the digits of RepeatUnit.NONE's value is not added to
        // meta. Any other non-empty value goes in as REPEAT=.
        if (!repeatResult.storedValue.startsWith(String.valueOf(RepeatingTaskSettingsConverter.RepeatUnit.NONE.getValue()))) {
          meta = meta + "REPEAT=" + repeatResult.storedValue + "*|*";
        }
    }

    long parentTaskManagerId = record.getParentTaskId();
    // A parent id of 0 leaves parent as it was. Otherwise the task-manager id is converted, cast
    // to int and set, even when the result is not positive. The Ralvizo id is added to meta only
    // when positive, while the task-manager id is always added.
    if (parentTaskManagerId != 0) {
      long parentRalvizoId = SyncRecordUtils.convertTMTaskIdToRalvizoId(context, record.getParentTaskId());
      setParent((int)parentRalvizoId);
      if (parentRalvizoId > 0) {
        Log.d("RalvizoTask", "updateRecord: (recordId=" + record.getParentTaskId() + ") (parentRalvizoId=" + parentRalvizoId + ")");
        meta = meta + "PARENT_RALVIZO_ID=" + String.valueOf(parentRalvizoId) + "*|*";
      }
      Log.d("RalvizoTask", "updateRecord: (recordId=" + record.getParentTaskId() + ") (parentTaskManagerId=" + parentTaskManagerId + ")");
      meta = meta + "PARENT_TASKMANAGER_ID=" + String.valueOf(parentTaskManagerId) + "*|*";
    }
    
    String contactText = record.getContacts().trim();
    // Non-empty trimmed contacts go into meta as CONTACTS=.
    if ((contactText != null) && (!contactText.equals("")))
    {
      meta = meta + "CONTACTS=" + contactText + "*|*";
    }
    // The percentage is written as a double, so 50 gives PERCENT_COMPLETED=50.0.
    if (record.getPercentCompleted() > 0.0D) {
      meta = meta + "PERCENT_COMPLETED=" + String.valueOf(record.getPercentCompleted()) + "*|*";
    }
    // COMPLETED_TIME keeps the raw milliseconds, for example 1700000000123, while completed above
    // was cut to seconds, 1700000000.
    if (record.getCompleted() != 0L) {
      meta = meta + "COMPLETED_TIME=" + String.valueOf(record.getCompleted()) + "*|*";
    }
    if ((meta != null) && (!meta.equals(""))) {
      setMeta(meta);
    }
  }

}
