/*
 * Holds one alarm setting, either a fixed date (type 1) or a relative amount and unit (type 2),
 * plus an optional enabled range and three masks. configure and restore fill it from
 * comma-separated text, each parse path starting from reset and ending in readFields for the
 * shared tail. encode writes the same layout back, and buildResult derives a minute interval and
 * the value to store.
 */
package com.galnerex.android.ralvizo.data;

import android.util.Log;

import java.util.Date;

public class AlarmSettings {
    private int amount;
    private boolean enabled;
    private int monthMask;
    private int rangeEnd;
    private int rangeStart;
    /**
     * Both constructors reset these to zero, so the initial values here do not last past
     * construction.
     */
    private int type = 1;
    private Date date = null;
    private int unit = 0;
    private int mode = 2;
    private int weekMask = 0;
    private int yearMask = 0;

    AlarmSettings() {
        reset();
    }

    AlarmSettings(int timer, String alarm) {
        configure(timer, alarm);
    }

    // timer is in minutes; it is split into days, hours or minutes when it divides evenly
    private void configure(int timer, String alarm) {
        reset();
        // Zero means a dated alarm with no date; otherwise the largest even unit is chosen, e.g.
        // 2880 gives amount 2, unit 2 and 120 gives amount 2, unit 1.
        if (timer == 0) {
            this.type = 1;
            setDate(0L);
        } else {
            this.type = 2;
            this.mode = 1;
            if (timer % 1440 == 0) {
                this.amount = timer / 1440;
                this.unit = 2;
            } else if (timer % 60 == 0) {
                this.amount = timer / 60;
                this.unit = 1;
            } else {
                this.amount = timer;
                this.unit = 0;
            }
        }
        // Text starting "8," carries only the tail, read from index 1 over the timer state. Other
        // text is used only with a zero timer, and restore then resets and replaces that state.
        if (alarm == null || !alarm.startsWith("8,") || alarm.length() <= 2) {
            if (alarm == null || timer != 0) {
                return;
            }
            restore(alarm);
            return;
        }
        String[] elements = alarm.split("[,]");
        readFields(elements, 1);
    }

    private void readFields(String[] parameters, int start) {
        // The enabled flag and range are read only together; each mask after them is optional.
        // Only "1" enables.
        if (parameters.length > start + 2) {
            if (Integer.valueOf(parameters[start]).intValue() == 1) {
                this.enabled = true;
            } else {
                this.enabled = false;
            }
            this.rangeStart = Integer.valueOf(parameters[start + 1]);
            this.rangeEnd = Integer.valueOf(parameters[start + 2]);
        }
        if (parameters.length > start + 3) {
            this.weekMask = Integer.valueOf(parameters[start + 3]);
        }
        if (parameters.length > start + 4) {
            this.monthMask = Integer.valueOf(parameters[start + 4]);
        }
        if (parameters.length > start + 5) {
            this.yearMask = Integer.valueOf(parameters[start + 5]);
        }
    }

    /**
     * With false only 0 and 60 pass.
     */
    private boolean isValidInterval(boolean timer, int seconds) {
        if (timer) {
            return seconds == 0 || seconds == 1 || seconds == 15 || seconds == 30 || seconds == 45 || seconds == 60 || seconds == 90 || seconds == 120 || seconds == 180 || seconds == 240 || seconds == 1440 || seconds == 2880 || seconds == 4320 || seconds == 5760 || seconds == 7200 || seconds == 8640 || seconds == 10080 || seconds == 20160 || seconds == 43200;
        }
        return seconds == 0 || seconds == 60;
    }

    /**
     * Layout "1,<millis>,<tail>", as encode writes it for type 1.
     */
    private void readType1(String[] parameters, int start) {
        this.type = 1;
        if (parameters.length > start + 1) {
            setDate(Long.valueOf(parameters[start + 1]));
        }
        readFields(parameters, start + 2);
    }

    /**
     * Layout "2,<amount>,<unit>,<mode>,<tail>"; the three values are read only all together.
     */
    private void readType2(String[] parameters, int start) {
        this.type = 2;
        if (parameters.length > start + 3) {
            this.amount = Integer.valueOf(parameters[start + 1]);
            this.unit = Integer.valueOf(parameters[start + 2]);
            this.mode = Integer.valueOf(parameters[start + 3]);
        }
        readFields(parameters, start + 4);
    }

    private void readType3(String[] parameters, int start) {
        this.type = 1;
        this.enabled = true;
        if (parameters.length > start + 2) {
            this.rangeStart = Integer.valueOf(parameters[start + 1]);
            this.rangeEnd = Integer.valueOf(parameters[start + 2]);
        }
    }

    private String buildSuffix() {
        // A disabled range writes three zeros; e.g. disabled with weekMask 5 gives ",0,0,0,5,0,0",
        // and an all-zero tail becomes empty.
        String result = this.enabled ? ",1," + String.valueOf(this.rangeStart) + "," + String.valueOf(this.rangeEnd) : ",0,0,0";
        String suffix = result + "," + String.valueOf(this.weekMask) + "," + String.valueOf(this.monthMask) + "," + String.valueOf(this.yearMask);
        return suffix.equals(",0,0,0,0,0,0") ? "" : suffix;
    }

    private void readExtended(String[] parameters, int start) {
        if (parameters.length > start + 2) {
            int type = Integer.valueOf(parameters[start + 2]).intValue();
            if (type == 1) {
                readType1(parameters, start + 2);
            } else if (type == 2) {
                readType2(parameters, start + 2);
            } else if (type == 3) {
                readType3(parameters, start + 2);
            }
        }
    }

    public Long getDate() {
        return this.date != null ? Long.valueOf(this.date.getTime()) : 0L;
    }

    public void setDate(Long time) {
        // Only a positive time is kept, reusing the Date object; zero or less clears it.
        if (time.longValue() > 0) {
            if (this.date == null) {
                this.date = new Date();
            }
            this.date.setTime(time.longValue());
            return;
        }
        this.date = null;
    }

    public void restore(String alarm) {
        try {
            // Resetting first means empty text or an unknown code leaves everything zero; a parse
            // error midway keeps the fields set so far and is only logged.
            reset();
            if (alarm != null && !alarm.equals("")) {
                String[] parameters = alarm.split("[,]");
                int code = Integer.valueOf(parameters[0]).intValue();
                if (code == 1) {
                    readType1(parameters, 0);
                } else if (code == 2) {
                    readType2(parameters, 0);
                } else if (code == 3) {
                    readType3(parameters, 0);
                } else if (code == 9) {
                    readExtended(parameters, 0);
                }
            }
        } catch (Exception ex) {
            Log.e("AlarmSettingsConverter", "setSavedValues: Error setting save values: " + ex);
        }
    }

    public String encode() {
        // E.g. type 2, amount 3, unit 1, mode 1 with an all-zero tail gives "2,3,1,1"; types other
        // than 1 and 2 give "".
        if (this.type == 1) {
            return "1," + getDate() + buildSuffix();
        } else if (this.type != 2) {
            return "";
        } else {
            return "2," + this.amount + "," + this.unit + "," + this.mode + buildSuffix();
        }
    }

    /**
     * code holds minutes; value holds the text to store, or null.
     */
    public class AlarmResult {
        String value = null;
        int code = 0;

        public AlarmResult() {
        }
    }

    public AlarmResult buildResult() {
        AlarmResult result = new AlarmResult();
        result.code = 0;
        result.value = encode();
        // Amount is converted to minutes; e.g. amount 1, unit 1 gives 60, which passes the check,
        // so code becomes 60 and value becomes "8" plus the tail, or null if the tail is empty. An
        // interval that fails keeps code 0 and the encoded value.
        if (this.type == 2 && this.mode == 1) {
            int interval = 0;
            switch (this.unit) {
                case 0:
                    interval = this.amount;
                    break;
                case 1:
                    interval = this.amount * 60;
                    break;
                case 2:
                    interval = this.amount * 60 * 24;
                    break;
            }
            if (!isValidInterval(false, interval)) {
                return result;
            }
            result.code = interval;
            String storedSettings = "8" + buildSuffix();
            result.value = storedSettings;
            if (!storedSettings.equals("8")) {
                return result;
            }
        } else if (this.type != 1 || getDate().longValue() != 0 || this.enabled || !(result.value = "8" + buildSuffix()).equals("8")) {
            return result;
        }
        result.value = null;
        return result;
    }

    public void reset() {
        this.type = 0;
        this.date = null;
        this.amount = 0;
        this.unit = 0;
        this.mode = 0;
        this.enabled = false;
        this.rangeStart = 0;
        this.rangeEnd = 0;
        this.weekMask = 0;
        this.monthMask = 0;
        this.yearMask = 0;
    }
}
