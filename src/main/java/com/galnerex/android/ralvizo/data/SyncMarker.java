package com.galnerex.android.ralvizo.data;

/**
 * Pairs a deleted Ralvizo task id with its deletion stamp. A value of -1 in either means unset or
 * unparsable.
 */
public class SyncMarker {
    private int ralvizoId = -1;
    private long timestamp = 0;

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setRalvizoId(int value) {
        this.ralvizoId = value;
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

    public int getRalvizoId() {
        return this.ralvizoId;
    }

    public void setRalvizoIdText(String value) {
        try {
            setRalvizoId(Integer.valueOf(value).intValue());
        } catch (Exception e) {
            // Bad text yields -1, as in setTimestampText.
            setRalvizoId(-1);
        }
    }
}
