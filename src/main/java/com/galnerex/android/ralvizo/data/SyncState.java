package com.galnerex.android.ralvizo.data;

/**
 * Holds sync timestamps, an enabled flag and a count, each set from its text form. All start at
 * zero or false.
 */
public class SyncState {
    private long updateTime = 0;
    private long createTime = 0;
    private long syncTime = 0;
    private long pushTime = 0;
    private long fetchTime = 0;
    private long readTime = 0;

    private boolean enabled = false;

    private int count = 0;

    public long getReadTime() {
        return this.readTime;
    }

    /**
     * Parses only to reject bad text. Throws NumberFormatException unless the value is an integer
     * within int range, even though the field is a long.
     */
    public void validateUpdateTime(String value) {
        Integer.valueOf(value).intValue();
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void validateCreateTime(String value) {
        Integer.valueOf(value).intValue();
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void ignoreValue(String value) {
    }

    public void validateSyncTime(String value) {
        Integer.valueOf(value).intValue();
    }

    public long getSyncTime() {
        return this.syncTime;
    }

    public void validateFetchTime(String value) {
        Integer.valueOf(value).intValue();
    }

    public long getFetchTime() {
        return this.fetchTime;
    }

    /**
     * Throws NumberFormatException unless the text parses as a long. The parsed value is
     * discarded.
     */
    public void validateLongValue(String value) {
        Long.valueOf(value).longValue();
    }

    public long getPushTime() {
        return this.pushTime;
    }

    public void validatePushFlag(String value) {
        value.equals("1");
    }

    public void ignoreText(String value) {
    }

    public void validateEnabledFlag(String value) {
        value.equals("1");
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public int getCount() {
        return this.count;
    }

    public void validateReadTime(String value) {
        Long.valueOf(value).longValue();
    }

    public void validateRawFlag(String value) {
        value.equals("1");
    }

    /**
     * Throws NumberFormatException on null or non-numeric text, and the old value is kept.
     */
    public void setReadTime(String value) {
        this.readTime = Long.valueOf(value);
    }

    public void setUpdateTime(String value) {
        this.updateTime = Long.valueOf(value);
    }

    public void setCreateTime(String value) {
        this.createTime = Long.valueOf(value);
    }

    public void setSyncTime(String value) {
        this.syncTime = Long.valueOf(value);
    }

    public void setFetchTime(String value) {
        this.fetchTime = Long.valueOf(value);
    }

    public void setPushTime(String value) {
        this.pushTime = Long.valueOf(value);
    }

    /**
     * Only the exact text "1" enables. Any other value disables, and null throws.
     */
    public void setEnabled(String value) {
        this.enabled = value.equals("1");
    }

    /**
     * Values outside int range throw NumberFormatException.
     */
    public void setCount(String value) {
        this.count = Integer.valueOf(value);
    }
}
