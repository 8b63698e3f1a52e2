package com.galnerex.android.ralvizo.data;

/**
 * Pairs a local record id with a timestamp. A value of -1 in either means unset or unparsable.
 */
public class SyncMarker {
    private int localId = -1;
    private long timestamp = 0;

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setLocalId(int value) {
        this.localId = value;
    }

    public void setTimestamp(long value) {
        this.timestamp = value;
    }

    /**
     * Any parse failure, including null, stores -1 instead of throwing.
     */
    public void setTimestampText(String value) {
        try {
            setTimestamp(Long.valueOf(value).longValue());
        } catch (Exception e) {
            setTimestamp(-1L);
        }
    }

    public int getLocalId() {
        return this.localId;
    }

    public void setLocalIdText(String value) {
        try {
            setLocalId(Integer.valueOf(value).intValue());
        } catch (Exception e) {
            // Bad text yields -1, as in setTimestampText.
            setLocalId(-1);
        }
    }
}
