/*
 * Keeps the account's edit and delete times, pro flag and time zone, each set by parsing the text
 * value passed in. The validate methods parse a value only so that bad text throws, and store
 * nothing, while the ignore methods accept a value and do nothing.
 */
package com.galnerex.android.ralvizo.data;

/**
 * Holds the account's last edit and delete times, its pro flag and its time zone, each set from
 * its text form. All start at zero or false.
 */
public class SyncState {
    /**
     * Each stays 0 until its setter parses a value.
     */
    private long lastEditContext = 0;
    private long lastEditFolder = 0;
    private long lastEditGoal = 0;
    private long lastEditTask = 0;
    private long lastEditLocation = 0;
    private long lastDeleteTask = 0;

    private boolean pro = false;

    private int timeZone = 0;

    public long getLastDeleteTask() {
        return this.lastDeleteTask;
    }

    /**
     * Parses only to reject bad text. Throws NumberFormatException unless the value is an integer
     * within int range.
     */
    public void validateDateFormat(String value) {
        Integer.valueOf(value).intValue();
    }

    public long getLastEditContext() {
        return this.lastEditContext;
    }

    public void validateHideMonths(String value) {
        // Like validateDateFormat: throws NumberFormatException for text that is not an int,
        // otherwise stores nothing.
        Integer.valueOf(value).intValue();
    }

    public long getLastEditFolder() {
        return this.lastEditFolder;
    }

    public void ignoreUserId(String value) {
    }

    public void validateHotlistDueDate(String value) {
        Integer.valueOf(value).intValue();
    }

    public long getLastEditGoal() {
        return this.lastEditGoal;
    }

    public void validateHotlistPriority(String value) {
        Integer.valueOf(value).intValue();
    }

    public long getLastEditLocation() {
        return this.lastEditLocation;
    }

    public void validateLastEditNotebook(String value) {
        // Checks against long range rather than int; the parsed value is not kept.
        Long.valueOf(value).longValue();
    }

    public long getLastEditTask() {
        return this.lastEditTask;
    }

    public void validateHotlistStar(String value) {
        // The comparison result is not kept, so this throws only on null.
        value.equals("1");
    }

    public void ignoreAlias(String value) {
    }

    public void validateHotlistStatus(String value) {
        value.equals("1");
    }

    public boolean isPro() {
        return this.pro;
    }

    public int getTimeZone() {
        return this.timeZone;
    }

    public void validateLastDeleteNotebook(String value) {
        Long.valueOf(value).longValue();
    }

    public void validateShowTabNums(String value) {
        value.equals("1");
    }

    public void setLastDeleteTask(String value) {
        // Long.valueOf throws NumberFormatException on bad text, leaving the previous value in
        // place.
        this.lastDeleteTask = Long.valueOf(value);
    }

    public void setLastEditContext(String value) {
        this.lastEditContext = Long.valueOf(value);
    }

    public void setLastEditFolder(String value) {
        this.lastEditFolder = Long.valueOf(value);
    }

    public void setLastEditGoal(String value) {
        this.lastEditGoal = Long.valueOf(value);
    }

    public void setLastEditLocation(String value) {
        this.lastEditLocation = Long.valueOf(value);
    }

    public void setLastEditTask(String value) {
        this.lastEditTask = Long.valueOf(value);
    }

    public void setPro(String value) {
        // Only the exact text "1" sets pro; "true" or " 1" gives false, and null throws.
        this.pro = value.equals("1");
    }

    public void setTimeZone(String value) {
        // Text outside int range throws and keeps the old zone.
        this.timeZone = Integer.valueOf(value);
    }
}
