/*
 * Converts repeating-task settings between three forms: a free-text phrase such as "every 2 weeks"
 * or "the 3rd wed of each month", a comma-separated storage string, and a short description. Both
 * constructors and both public setters start from the reset defaults. setUsingRalvizoValues turns
 * a phrase into a storage string and hands it to setSavedValues, which is the one routine that
 * fills the fields from text. toStorageString writes the fields back in the same positional
 * layout, and describe returns either a readable phrase or that storage string. The nested enums
 * map the integer codes in the storage string to values and back.
 */
package com.galnerex.android.ralvizo.data;

import android.util.Log;

import java.util.Locale;

public class RepeatingTaskSettingsConverter {

    /**
     * Result of describe: repeatFrom is 1 for the completed-date basis and 0 for the due date, and
     * description or storedValue is null when it was not produced. Because this is a non-static
     * inner class, it can only be created through an enclosing converter instance.
     */
    public class ConvertedSettings {
        int repeatFrom = 0;
        String description = null;
        String storedValue = null;
    }

    /**
     * The integer codes form the first field of the storage string. Code 8 is not assigned.
     */
    public enum RepeatUnit {
        NONE(1), DAY(2), WEEK(3), MONTH(4), YEAR(5), HOUR(6), MINUTE(7), WITH_PARENT(9);

        private final int value;

        RepeatUnit(int value) {
            this.value = value;
        }

        /**
         * Unknown codes, such as 0 or 8, fall back to NONE instead of throwing, so a stored unit
         * like that reads back as no repeat.
         */
        public static RepeatUnit fromValue(int value) {
            switch (value) {
                case 1: {
                    return NONE;
                }
                case 2: {
                    return DAY;
                }
                case 3: {
                    return WEEK;
                }
                case 4: {
                    return MONTH;
                }
                case 5: {
                    return YEAR;
                }
                case 6: {
                    return HOUR;
                }
                case 7: {
                    return MINUTE;
                }
                case 9: {
                    return WITH_PARENT;
                }
            }
            return NONE;
        }

        public int getValue() {
            return value;
        }

        /**
         * Gives the lower-case singular unit name used by describe, which appends "s" when the
         * interval is not 1. NONE, and any value without a case, prints "none".
         */
        @Override
        public String toString() {
            switch (value) {
                case 2: {
                    return "day";
                }
                case 3: {
                    return "week";
                }
                case 4: {
                    return "month";
                }
                case 5: {
                    return "year";
                }
                case 6: {
                    return "hour";
                }
                case 7: {
                    return "minute";
                }
                case 9: {
                    return "with parent";
                }
                default: {
                    return "none";
                }
            }
        }
    }

    /**
     * The second field of the storage string; it decides which trailing fields follow the due
     * date. Unknown codes map to COMPLETED_DATE, the same default that reset uses.
     */
    public enum DateBasis {
        DUE_DATE(1), COMPLETED_DATE(2);

        private final int value;

        DateBasis(int value) {
            this.value = value;
        }

        public static DateBasis fromValue(int value) {
            switch (value) {
                case 1: {
                    return DUE_DATE;
                }
                case 2: {
                    return COMPLETED_DATE;
                }
            }
            return COMPLETED_DATE;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Sets how a monthly repeat is anchored: BY_DATE uses dayOfMonth, and BY_DAY uses weekOrdinal
     * together with weekday. Unknown codes map to BY_DATE.
     */
    public enum MonthRepeatMode {
        BY_DATE(1), BY_DAY(2);

        private final int value;

        MonthRepeatMode(int value) {
            this.value = value;
        }

        public static MonthRepeatMode fromValue(int value) {
            switch (value) {
                case 1: {
                    return BY_DATE;
                }
                case 2: {
                    return BY_DAY;
                }
            }
            return BY_DATE;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Says which occurrence of a weekday in the month is meant, with code 5 meaning the last one.
     * Unknown codes map to FIRST.
     */
    public enum WeekOrdinal {
        FIRST(1), SECOND(2), THIRD(3), FOURTH(4), LAST(5);

        private final int value;

        WeekOrdinal(int value) {
            this.value = value;
        }

        public static WeekOrdinal fromValue(int value) {
            switch (value) {
                case 1: {
                    return FIRST;
                }
                case 2: {
                    return SECOND;
                }
                case 3: {
                    return THIRD;
                }
                case 4: {
                    return FOURTH;
                }
                case 5: {
                    return LAST;
                }
            }
            return FIRST;
        }

        public int getValue() {
            return value;
        }

        /**
         * Gives the lower-case ordinal word used in descriptions such as "the third wed of each
         * month".
         */
        @Override
        public String toString() {
            switch (value) {
                case 2: {
                    return "second";
                }
                case 3: {
                    return "third";
                }
                case 4: {
                    return "fourth";
                }
                case 5: {
                    return "last";
                }
                default: {
                    return "first";
                }
            }
        }
    }

    /**
     * These are the parsed settings; reset restores every field to the initial value shown here.
     */
    private RepeatUnit repeatUnit = RepeatUnit.NONE;
    private DateBasis dateBasis = DateBasis.COMPLETED_DATE;
    private int interval = 1;
    private MonthRepeatMode monthMode = MonthRepeatMode.BY_DATE;
    private boolean sunday = false;
    private boolean monday = false;
    private boolean tuesday = false;
    private boolean wednesday = false;
    private boolean thursday = false;
    private boolean friday = false;
    private boolean saturday = false;
    /**
     * Stays true while no explicit weekdays, day of month or ordinal/weekday pair has been read.
     * It decides whether toStorageString writes those slots as 0 or leaves them out, and whether
     * describe can use the plain "every N units" form.
     */
    private boolean useDefaults = true;
    private WeekOrdinal weekOrdinal = WeekOrdinal.FIRST;
    private int dayOfMonth = 1;
    /**
     * Holds the weekday digit for MONTH BY_DAY, using the same 1 = Sunday to 7 = Saturday coding
     * as getWeekdayCode.
     */
    private int weekday = 1;
    /**
     * Dates are kept as raw longs; describe treats any value <= 0 as unset.
     */
    private long dueDate = 0;
    private long completionDate = 0;

    /**
     * Builds from a basis flag, a free-text repeat phrase and a fallback storage string, which is
     * used when the phrase is blank.
     */
    RepeatingTaskSettingsConverter(int userFormat, String ralvizoRepeat, String originalRepeatingSettings) {
        setUsingRalvizoValues(userFormat, ralvizoRepeat, originalRepeatingSettings);
    }

    /**
     * Builds directly from a storage string in the layout written by toStorageString.
     */
    RepeatingTaskSettingsConverter(String values) {
        setSavedValues(values);
    }

    private void setMonthMode(int monthMode) {
        this.monthMode = MonthRepeatMode.fromValue(monthMode);
    }

    private void setDueDate(long dueDate) {
        this.dueDate = dueDate;
    }

    /**
     * Maps one lower-case word of a phrase to weekday digits, from 1 = sun to 7 = sat. A single
     * day may keep a trailing comma, because phrases such as "every mon, wed" are split on spaces
     * only. "weekend" gives "17" and "weekday" gives "23456". Null, or any other word, gives "0",
     * which callers treat as not recognised.
     */
    private String dayNameToCode(String name) {
        if (name != null) {
            if (name.equals("sun") || name.equals("sun,")) {
                return "1";
            }
            if (name.equals("mon") || name.equals("mon,")) {
                return "2";
            }
            if (name.equals("tue") || name.equals("tue,")) {
                return "3";
            }
            if (name.equals("wed") || name.equals("wed,")) {
                return "4";
            }
            if (name.equals("thu") || name.equals("thu,")) {
                return "5";
            }
            if (name.equals("fri") || name.equals("fri,")) {
                return "6";
            }
            if (name.equals("sat") || name.equals("sat,")) {
                return "7";
            }
            if (name.equals("weekend")) {
                return "17";
            }
            if (name.equals("weekday")) {
                return "23456";
            }
        }
        return "0";
    }

    private void setDateBasis(int dateBasis) {
        this.dateBasis = DateBasis.fromValue(dateBasis);
    }

    private void setCompletionDate(long completionDate) {
        this.completionDate = completionDate;
    }

    /**
     * Does the reverse of dayNameToCode, for display. Exact codes map to one name, or to "weekend"
     * or "weekday". Any other code is scanned for each digit from 1 to 7, and the names are joined
     * in Sunday-to-Saturday order whatever the digit order, so "642" gives "mon, wed, fri" and
     * "71" gives "sun, sat". The code must not be null.
     */
    private String codeToDayNames(String code) {
        String names = "";

        if (code.equals("1")) {
            names = "sun";
        } else if (code.equals("2")) {
            names = "mon";
        } else if (code.equals("3")) {
            names = "tue";
        } else if (code.equals("4")) {
            names = "wed";
        } else if (code.equals("5")) {
            names = "thu";
        } else if (code.equals("6")) {
            names = "fri";
        } else if (code.equals("7")) {
            names = "sat";
        } else if (code.equals("17")) {
            names = "weekend";
        } else if (code.equals("23456")) {
            names = "weekday";
        } else {
            if (code.contains("1")) {
                names = names + "sun";
            }
            if (code.contains("2")) {
                names = names + (!names.equals("") ? ", mon" : "mon");
            }
            if (code.contains("3")) {
                names = names + (!names.equals("") ? ", tue" : "tue");
            }
            if (code.contains("4")) {
                names = names + (!names.equals("") ? ", wed" : "wed");
            }
            if (code.contains("5")) {
                names = names + (!names.equals("") ? ", thu" : "thu");
            }
            if (code.contains("6")) {
                names = names + (!names.equals("") ? ", fri" : "fri");
            }
            if (code.contains("7")) {
                names = names + (!names.equals("") ? ", sat" : "sat");
            }
            // A code with no digit from 1 to 7, including "", ends here as null; describe uses
            // that to fall back to the storage string.
            if (names.equals("")) {
                names = null;
            }
        }

        return names;
    }

    /**
     * Clamps the value to 1..999, so 0 becomes 1 and 1500 becomes 999; the interval field
     * therefore always stays in that range.
     */
    private void setInterval(int interval) {
        if (interval > 999) {
            interval = 999;
        }
        if (interval < 1) {
            interval = 1;
        }

        this.interval = interval;
    }

    /**
     * Builds the digit code from the seven flags in ascending order, so Monday, Wednesday and
     * Friday give "246", and no flags give "". That fixed order is what lets the "17" and "23456"
     * cases in codeToDayNames match.
     */
    private String getWeekdayCode() {
        String days = "";
        if (sunday)
            days = days + "1";
        if (monday)
            days = days + "2";
        if (tuesday)
            days = days + "3";
        if (wednesday)
            days = days + "4";
        if (thursday)
            days = days + "5";
        if (friday)
            days = days + "6";
        if (saturday)
            days = days + "7";
        return days;
    }

    private void setRepeatUnit(int repeatUnit) {
        this.repeatUnit = RepeatUnit.fromValue(repeatUnit);
    }

    /**
     * Replaces the day selection rather than adding to it: all seven flags are cleared, and then
     * each digit from 1 to 7 found anywhere in the string sets its day. Order, repeats and other
     * characters have no effect. Null or blank leaves every day off, which reset relies on.
     */
    private void setWeekdayFlags(String weekdayFlags) {
        sunday = false;
        monday = false;
        tuesday = false;
        wednesday = false;
        thursday = false;
        friday = false;
        saturday = false;

        if (weekdayFlags == null || weekdayFlags.trim().equals("")) {
            return;
        }

        if (weekdayFlags.contains("1"))
            sunday = true;
        if (weekdayFlags.contains("2"))
            monday = true;
        if (weekdayFlags.contains("3"))
            tuesday = true;
        if (weekdayFlags.contains("4"))
            wednesday = true;
        if (weekdayFlags.contains("5"))
            thursday = true;
        if (weekdayFlags.contains("6"))
            friday = true;
        if (weekdayFlags.contains("7"))
            saturday = true;
    }

    /**
     * Returns null when no day flag is set, because getWeekdayCode then returns an empty code.
     */
    private String getWeekdayNames() {
        return codeToDayNames(getWeekdayCode());
    }

    private long getDueDate() {
        return dueDate;
    }

    private int getMonthModeValue() {
        return monthMode.getValue();
    }

    private int getDateBasisValue() {
        return dateBasis.getValue();
    }

    private int getInterval() {
        return interval;
    }

    private int getRepeatUnitValue() {
        return repeatUnit.getValue();
    }

    /**
     * Both public setters call this first, so nothing from an earlier parse carries over;
     * setSavedValues calls it again after a failure.
     */
    private void reset() {
        repeatUnit = RepeatUnit.NONE;
        dateBasis = DateBasis.COMPLETED_DATE;
        interval = 1;
        monthMode = MonthRepeatMode.BY_DATE;
        useDefaults = true;
        setDueDate(0);
        setCompletionDate(0);
        setWeekdayFlags(null);
        weekOrdinal = WeekOrdinal.FIRST;
        dayOfMonth = 1;
        weekday = 1;
    }

    /**
     * Writes the unit, basis, interval and due date, then trailing fields whose layout depends on
     * the basis and unit; setSavedValues reads the same positions. For example, a weekly repeat on
     * the due-date basis with interval 1, due date 0, Monday and Wednesday selected and completion
     * date 0 gives "3,1,1,0,24,0".
     */
    public String toStorageString() {
        StringBuilder storedValue = new StringBuilder();

        storedValue.append(String.valueOf(getRepeatUnitValue()));
        storedValue.append("," + String.valueOf(getDateBasisValue()));
        storedValue.append("," + String.valueOf(getInterval()));
        storedValue.append("," + String.valueOf(getDueDate()));

        // On the due-date basis the completion date is written only after the weekly or monthly
        // extras. A DAY or YEAR repeat therefore stores just four fields, and a monthly repeat
        // with defaults and no completion date also stops at four, for example "4,1,1,0".
        if (dateBasis == DateBasis.DUE_DATE) {
            if (repeatUnit == RepeatUnit.WEEK) {
                // A 0 in the weekday slot keeps the position filled while meaning no explicit
                // days; setSavedValues skips it.
                storedValue.append("," + (useDefaults ? "0" : getWeekdayCode()) + "," + String.valueOf(getCompletionDate()));
            } else if (repeatUnit == RepeatUnit.MONTH && (!useDefaults || getCompletionDate() > 0)) {
                storedValue.append("," + String.valueOf(getMonthModeValue()));
                if (monthMode == MonthRepeatMode.BY_DATE) {
                    storedValue.append("," + (useDefaults ? "0" : String.valueOf(dayOfMonth)) + "," + String.valueOf(getCompletionDate()));
                } else if (monthMode == MonthRepeatMode.BY_DAY) {
                    // Defaults are written as ",0,0" so that the completion date stays in field 7.
                    storedValue.append((useDefaults ? ",0,0" : "," + String.valueOf(weekOrdinal.getValue()) + "," + String.valueOf(weekday)) + "," + String.valueOf(getCompletionDate()));
                }
            }
        } else if (dateBasis == DateBasis.COMPLETED_DATE) {
            // On this basis the extras follow only when they were set explicitly; for example,
            // every 3 days with no dates gives "2,2,3,0,0".
            storedValue.append("," + String.valueOf(getCompletionDate()));
            if (!useDefaults) {
                if (repeatUnit == RepeatUnit.WEEK) {
                    storedValue.append("," + getWeekdayCode());
                } else if (repeatUnit == RepeatUnit.MONTH) {
                    storedValue.append("," + String.valueOf(getMonthModeValue()));
                    if (monthMode == MonthRepeatMode.BY_DATE) {
                        storedValue.append("," + String.valueOf(dayOfMonth));
                    } else if (monthMode == MonthRepeatMode.BY_DAY) {
                        storedValue.append("," + String.valueOf(weekOrdinal.getValue()));
                        storedValue.append("," + String.valueOf(weekday));
                    }
                }
            }
        }

        return storedValue.toString();
    }

    /**
     * Every recognised Ralvizo phrase is turned into a storage string and then parsed by
     * setSavedValues, so all state goes through a single parser. A phrase that is not recognised
     * leaves the "no repeat" default.
     */
    public void setUsingRalvizoValues(int userFormat, String ralvizoRepeat, String originalRepeatingSettings) {
        reset();

        // The user format becomes the basis field: 1 selects the completed-date basis (code 2),
        // and any other value selects the due-date basis (code 1). For example, userFormat 1 with
        // "daily" gives "2,2,1,0".
        String userFormatStr = (userFormat == 1) ? ",2," : ",1,";

        // Default to no repeat
        String newValue = String.valueOf(RepeatUnit.NONE.getValue()) + userFormatStr + "1,0";

        // Check for each known format
        if (ralvizoRepeat == null
                || ralvizoRepeat.trim().equals("")) {
            // Without a Ralvizo repeat value, fall back to the original repeat settings
            if (originalRepeatingSettings != null
                    && !originalRepeatingSettings.trim().equals("")) {
                // The original settings are used as a storage string exactly as given. If they do
                // not parse, setSavedValues falls back to no repeat.
                newValue = originalRepeatingSettings.trim();
            }
        } else {
            // The phrase is lower-cased with a fixed locale, so case mapping does not change with
            // the device language, and then split on single spaces; a trailing comma stays
            // attached to its word.
            String lCaseRepeat = ralvizoRepeat.trim().toLowerCase(Locale.US);
            String words[] = lCaseRepeat.split(" ");

            // A single word maps to a unit and a fixed interval, so "quarterly" becomes MONTH with
            // interval 3. A single word not listed here keeps the no-repeat default.
            if (words.length == 1) {
                if (words[0].equalsIgnoreCase("daily")) {
                    newValue = String.valueOf(RepeatUnit.DAY.getValue()) + userFormatStr + "1,0";
                } else if (words[0].equalsIgnoreCase("weekly")) {
                    newValue = String.valueOf(RepeatUnit.WEEK.getValue()) + userFormatStr + "1,0";
                } else if (words[0].equalsIgnoreCase("biweekly")) {
                    newValue = String.valueOf(RepeatUnit.WEEK.getValue()) + userFormatStr + "2,0";
                } else if (words[0].equalsIgnoreCase("monthly")) {
                    newValue = String.valueOf(RepeatUnit.MONTH.getValue()) + userFormatStr + "1,0";
                } else if (words[0].equalsIgnoreCase("bimonthly")) {
                    newValue = String.valueOf(RepeatUnit.MONTH.getValue()) + userFormatStr + "2,0";
                } else if (words[0].equalsIgnoreCase("quarterly")) {
                    newValue = String.valueOf(RepeatUnit.MONTH.getValue()) + userFormatStr + "3,0";
                } else if (words[0].equalsIgnoreCase("semiannually")) {
                    newValue = String.valueOf(RepeatUnit.MONTH.getValue()) + userFormatStr + "6,0";
                } else if (words[0].equalsIgnoreCase("yearly")) {
                    newValue = String.valueOf(RepeatUnit.YEAR.getValue()) + userFormatStr + "1,0";
                }
            } else {
                // Only the exact leading pair "with parent" selects WITH_PARENT; any words after
                // it are ignored.
                if (words[0].equals("with") && words[1].equals("parent")) {
                    newValue = String.valueOf(RepeatUnit.WITH_PARENT.getValue()) + userFormatStr + "1,0";
                } else if (words[0].equals("every")) {
                    String days = "";
                    try {
                        int duration = RepeatUnit.NONE.getValue();
                        // A non-numeric second word throws NumberFormatException, and a number
                        // with no unit word after it ArrayIndexOutOfBoundsException; either moves
                        // parsing to the day-name branch below.
                        int interval = Integer.valueOf(words[1]);

                        // A unit word other than these leaves duration at the NONE code, so "every
                        // 2 fortnights" stores interval 2 with no repeat unit.
                        if (words[2].equals("day") || words[2].equals("days")) {
                            duration = RepeatUnit.DAY.getValue();
                        } else if (words[2].equals("week") || words[2].equals("weeks")) {
                            duration = RepeatUnit.WEEK.getValue();
                        } else if (words[2].equals("month") || words[2].equals("months")) {
                            duration = RepeatUnit.MONTH.getValue();
                        } else if (words[2].equals("year") || words[2].equals("years")) {
                            duration = RepeatUnit.YEAR.getValue();
                        }

                        // For example, "every 2 weeks" with userFormat 0 becomes "3,1,2,0";
                        // setInterval clamps the interval later.
                        newValue = String.valueOf(duration) + userFormatStr + String.valueOf(interval) + ",0";
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e1) {
                        boolean errorDecodingDays = false;
                        // Every word after "every" must be a day name, and their codes are joined,
                        // so "every mon, wed" gives "24". A single unknown word logs an error and
                        // keeps the no-repeat default.
                        for (int i = 1; i < words.length; i++) {
                            String thisDay = dayNameToCode(words[i]);
                            if (!thisDay.equals("0")) {
                                days = days + thisDay;
                            } else {
                                errorDecodingDays = true;
                                Log.e("RepeatingTaskSettingsConverter", "setUsingRalvizoValues: Error unknown format Every (Mon, Tue, exc): " + ralvizoRepeat);
                            }
                        }
                        if (!errorDecodingDays) {
                            // Under the completed-date basis field 4 is the completion date, so
                            // the days follow a 0 there, as in "the x d of each month" below.
                            newValue = String.valueOf(RepeatUnit.WEEK.getValue()) + userFormatStr + "1,0," + (userFormat == 1 ? "0," : "") + days;
                        }
                    }
                } else if (words.length == 6 && words[0].equals("the")) {
                    // Only exactly six words reach this branch, with the ordinal in the second
                    // word and the day name in the third; the last three words are not checked.
                    try {
                        // The x d of each month: The 3 Wed of each month
                        String position = "0";
                        // An ordinal not listed here leaves position "0". setSavedValues treats
                        // that as unset, so the monthly repeat keeps its default ordinal and
                        // weekday.
                        if (words[1].equals("1st") || words[1].equals("1") || words[1].equals("first")) {
                            position = "1";
                        } else if (words[1].equals("2nd") || words[1].equals("2") || words[1].equals("second")) {
                            position = "2";
                        } else if (words[1].equals("3rd") || words[1].equals("3") || words[1].equals("third")) {
                            position = "3";
                        } else if (words[1].equals("4th") || words[1].equals("4") || words[1].equals("fourth")) {
                            position = "4";
                        } else if (words[1].equals("last")) {
                            position = "5";
                        }
                        // The completed-date layout needs the completion date (0) before the month
                        // mode, which is why "0," is added. "the 3rd wed of each month" gives
                        // "4,2,1,0,0,2,3,4" with userFormat 1 and "4,1,1,0,2,3,4" otherwise.
                        if (userFormat == 1) {
                            newValue = String.valueOf(RepeatUnit.MONTH.getValue()) + userFormatStr + "1,0,0,2," + position + "," + dayNameToCode(words[2]);
                        } else {
                            newValue = String.valueOf(RepeatUnit.MONTH.getValue()) + userFormatStr + "1,0,2," + position + "," + dayNameToCode(words[2]);
                        }
                    } catch (Exception e1) {
                        Log.e("RepeatingTaskSettingsConverter", "setUsingRalvizoValues: Error reading repeating settings: The X D of each month:" + ralvizoRepeat);
                    }
                } else {
                    Log.e("RepeatingTaskSettingsConverter", "setUsingRalvizoValues: Error reading repeating settings: unknown format:" + ralvizoRepeat);
                }
            }
        }

        // If newValue cannot be parsed, setSavedValues logs the error and leaves the no-repeat
        // state.
        setSavedValues(newValue);
    }

    /**
     * Parses a storage string in the layout written by toStorageString. For example,
     * "3,1,2,0,246,0" gives WEEK on the due-date basis, interval 2, due date 0, Monday, Wednesday
     * and Friday with useDefaults false, and completion date 0.
     */
    public void setSavedValues(String values) {
        reset();

        try {
            // Null or empty input leaves the reset defaults.
            if (values == null || values.equals("")) {
                return;
            }

            // String.split drops trailing empty fields, so "3,1,1,0," has only four parts.
            String splitValues[] = values.split("[,]");

            if (splitValues.length < 4) {
                // Invalid string
                return;
            }

            // A non-numeric field throws here or further down; the catch below then resets
            // everything, including fields that were already applied.
            setRepeatUnit(Integer.valueOf(splitValues[0]));
            setDateBasis(Integer.valueOf(splitValues[1]));
            setInterval(Integer.valueOf(splitValues[2]));
            setDueDate(Long.valueOf(splitValues[3]));

            if (dateBasis == DateBasis.DUE_DATE && splitValues.length > 4) {
                if (repeatUnit == RepeatUnit.WEEK) {
                    // A blank or "0" slot means no explicit days, so the flags stay cleared and
                    // useDefaults stays true.
                    if (splitValues[4] != null && !splitValues[4].trim().equals("") && !splitValues[4].trim().equals("0")) {
                        setWeekdayFlags(splitValues[4]);
                        useDefaults = false;
                    }

                    if (splitValues.length > 5) {
                        setCompletionDate(Long.valueOf(splitValues[5]));
                    }
                } else if (repeatUnit == RepeatUnit.MONTH) {
                    // The month mode is in field 4 here, and an unknown code reads as BY_DATE.
                    setMonthMode(Integer.valueOf(splitValues[4]));

                    // For BY_DATE, field 5 is the day of month and field 6 the completion date.
                    // For BY_DAY, field 5 is the ordinal, field 6 the weekday and field 7 the
                    // completion date.
                    if (monthMode == MonthRepeatMode.BY_DATE && splitValues.length > 5) {
                        if (splitValues[5] != null && !splitValues[5].trim().equals("") && !splitValues[5].trim().equals("0")) {
                            dayOfMonth = Integer.valueOf(splitValues[5]);
                            useDefaults = false;
                        }

                        if (splitValues.length > 6) {
                            setCompletionDate(Long.valueOf(splitValues[6]));
                        }
                    } else if (monthMode == MonthRepeatMode.BY_DAY && splitValues.length > 6) {
                        // The ordinal and the weekday must both be non-zero for either to be
                        // taken; otherwise FIRST and 1 stay in place.
                        if (splitValues[5] != null && !splitValues[5].trim().equals("") && !splitValues[5].trim().equals("0")
                                && splitValues[6] != null && !splitValues[6].trim().equals("") && !splitValues[6].trim().equals("0")) {
                            weekOrdinal = WeekOrdinal.fromValue(Integer.valueOf(splitValues[5]));
                            weekday = Integer.valueOf(splitValues[6]);
                            useDefaults = false;
                        }

                        if (splitValues.length > 7) {
                            setCompletionDate(Long.valueOf(splitValues[7]));
                        }
                    }
                }
            } else if (dateBasis == DateBasis.COMPLETED_DATE && splitValues.length > 4) {
                // The extras here sit one position further right than in the due-date layout.
                setCompletionDate(Long.valueOf(splitValues[4]));

                if (repeatUnit == RepeatUnit.WEEK && splitValues.length > 5) {
                    if (splitValues[5] != null && !splitValues[5].trim().equals("") && !splitValues[5].trim().equals("0")) {
                        setWeekdayFlags(splitValues[5]);
                        useDefaults = false;
                    }
                } else if (repeatUnit == RepeatUnit.MONTH && splitValues.length > 5) {
                    setMonthMode(Integer.valueOf(splitValues[5]));

                    if (monthMode == MonthRepeatMode.BY_DATE && splitValues.length > 6) {
                        // Field 6 is taken as the day of month without a zero check, and
                        // useDefaults becomes false.
                        dayOfMonth = Integer.valueOf(splitValues[6]);
                        useDefaults = false;
                    } else if (monthMode == MonthRepeatMode.BY_DAY && splitValues.length > 7
                            && splitValues[6] != null && !splitValues[6].trim().equals("") && !splitValues[6].trim().equals("0")
                            && splitValues[7] != null && !splitValues[7].trim().equals("") && !splitValues[7].trim().equals("0")) {
                        weekOrdinal = WeekOrdinal.fromValue(Integer.valueOf(splitValues[6]));
                        weekday = Integer.valueOf(splitValues[7]);
                        useDefaults = false;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("RepeatingTaskSettingsConverter", "setSavedValues: Error:" + e);
            reset();
        }
    }

    /**
     * Returns the raw completion date, which is 0 when none was parsed.
     */
    public long getCompletionDate() {
        return completionDate;
    }

    /**
     * A description is produced only when no due or completion date is set and the unit is not
     * HOUR or MINUTE. In every other case storedValue holds the full storage string and
     * description is null. repeatFrom is 1 only for the completed-date basis.
     */
    public ConvertedSettings describe() {
        ConvertedSettings describedSettings = new ConvertedSettings();

        if (dateBasis == DateBasis.COMPLETED_DATE) {
            describedSettings.repeatFrom = 1;
        } else {
            describedSettings.repeatFrom = 0;
        }

        // NONE falls through to the end with both storedValue and description null.
        if (repeatUnit == RepeatUnit.NONE) {
            describedSettings.storedValue = null;
        } else if (repeatUnit == RepeatUnit.WITH_PARENT) {
            describedSettings.storedValue = toStorageString();
            describedSettings.description = "with parent";
            return describedSettings;
        } else if (dueDate <= 0 && completionDate <= 0 && repeatUnit != RepeatUnit.MINUTE && repeatUnit != RepeatUnit.HOUR) {
            // Determine if the specific pattern can be found to describe the repeating rule.
            if (repeatUnit == RepeatUnit.DAY || repeatUnit == RepeatUnit.YEAR) {
                describedSettings.storedValue = null;
                // For example, DAY with interval 2 gives "every 2 days", and interval 1 gives
                // "every 1 day".
                describedSettings.description = "every " + String.valueOf(interval) + " " + repeatUnit.toString() + (interval != 1 ? "s" : "");
                return describedSettings;
            } else if (useDefaults && (repeatUnit == RepeatUnit.WEEK || repeatUnit == RepeatUnit.MONTH)) {
                describedSettings.description = "every " + String.valueOf(interval) + " " + repeatUnit.toString() + (interval != 1 ? "s" : "");
                return describedSettings;
            } else if (repeatUnit == RepeatUnit.WEEK && interval == 1 && getWeekdayNames() != null) {
                describedSettings.storedValue = null;
                describedSettings.description = "every " + getWeekdayNames();
                return describedSettings;
            } else if (repeatUnit == RepeatUnit.MONTH && interval == 1 && monthMode == MonthRepeatMode.BY_DAY) {
                // The weekday is turned back into a name through its digit code, so THIRD with 4
                // gives "the third wed of each month". A weekday value with no digit from 1 to 7
                // gives null and falls back to the storage string.
                String ordDayName = codeToDayNames(String.valueOf(weekday));
                if (ordDayName != null) {
                    describedSettings.storedValue = null;
                    describedSettings.description = "the " + weekOrdinal.toString() + " " + ordDayName + " of each month";
                    return describedSettings;
                }
                describedSettings.storedValue = toStorageString();
            } else {
                // The remaining undated cases, such as weekly with an interval above 1 and
                // explicit days, or monthly by date with an explicit day, keep the storage string.
                describedSettings.storedValue = toStorageString();
            }
        } else {
            // Any set date, or an HOUR or MINUTE unit, keeps the storage string.
            describedSettings.storedValue = toStorageString();
        }
        // Reached for NONE and for every storage-string case, so description is set to null
        // explicitly.
        describedSettings.description = null;

        return describedSettings;
    }
}
