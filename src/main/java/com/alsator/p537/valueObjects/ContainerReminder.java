/*
 * Represents one reminder list item, with start, end, repeat interval and an enabled flag stored
 * as ints and a boolean in the inherited property bag. The constructor seeds the repeat and
 * enabled values so that a new reminder starts with no repeat and enabled.
 */
package com.alsator.p537.valueObjects;

@SuppressWarnings("unused")
public class ContainerReminder extends ContainerListItemBase {

    public static final String PropertyStartsOn = "startsOn";
    public static final String PropertyEndsOn = "endsOn";
    public static final String PropertyRepeat = "repeat";
    public static final String PropertyIsEnabled = "isEnabled";

    /**
     * RepeatDailyN equals 86400 / N and RepeatDaysN equals N × 86400. For example, RepeatDaily4 =
     * 86400 / 4 = 21600 and RepeatDays7 = 7 × 86400 = 604800. These are not flags, so the values
     * are not combined.
     */
    public static final int RepeatNone = 0;
    public static final int RepeatDaily4 = 21600;
    public static final int RepeatDaily3 = 28800;
    public static final int RepeatDaily2 = 43200;
    public static final int RepeatDaily1 = 86400;
    public static final int RepeatDays2 = 172800;
    public static final int RepeatDays3 = 259200;
    public static final int RepeatDays4 = 345600;
    public static final int RepeatDays5 = 432000;
    public static final int RepeatDays6 = 518400;
    public static final int RepeatDays7 = 604800;
    public static final int RepeatDays8 = 691200;
    public static final int RepeatDays9 = 777600;
    public static final int RepeatDays10 = 864000;
    public static final int RepeatDays11 = 950400;
    public static final int RepeatDays12 = 1036800;
    public static final int RepeatDays13 = 1123200;
    public static final int RepeatDays14 = 1209600;
    public static final int RepeatDays21 = 1814400;
    public static final int RepeatDays28 = 2419200;
    public static final int RepeatDays42 = 3628800;
    public static final int RepeatDays56 = 4838400;

    public ContainerReminder() {

        // Without these calls, a new reminder's repeat and enabled values would be whatever the
        // property bag returns for unset keys.
        this.setRepeat(RepeatNone);
        this.setIsEnabled(true);

    }

    /**
     * startsOn and endsOn are plain ints, and nothing here checks that the end comes after the
     * start.
     */
    public int getStartsOn() {
        return getPropertyInt(PropertyStartsOn);
    }

    public void setStartsOn(int value) {
        setPropertyInt(PropertyStartsOn, value);
    }

    public int getEndsOn() {
        return getPropertyInt(PropertyEndsOn);
    }

    public void setEndsOn(int value) {
        setPropertyInt(PropertyEndsOn, value);
    }

    public int getRepeat() {
        return getPropertyInt(PropertyRepeat);
    }

    public void setRepeat(int value) {
        setPropertyInt(PropertyRepeat, value);
    }

    public boolean getIsEnabled() {
        return getPropertyBoolean(PropertyIsEnabled);
    }

    public void setIsEnabled(boolean value) {
        setPropertyBoolean(PropertyIsEnabled, value);
    }

}
