/*
 * Records a pain entry as an int value and a time-of-day code, both kept in the inherited property
 * bag.
 */
package com.alsator.p537.valueObjects;

@SuppressWarnings("unused")
public class ContainerPain extends ContainerDocumentationBase {

    public static final String ValueProperty = "value";
    public static final String TimeOfDayProperty = "timeOfDay";

    public int getValue() {
        return getPropertyInt(ValueProperty);
    }

    public void setValue(int value) {
        setPropertyInt(ValueProperty, value);
    }

    public int getTimeOfDay() {
        return getPropertyInt(TimeOfDayProperty);
    }

    public void setTimeOfDay(int value) {
        setPropertyInt(TimeOfDayProperty, value);
    }

    /**
     * Constants are powers of two, so times can be combined into the int passed to setTimeOfDay:
     * Morning | Evening = 0x1 | 0x4 = 0x5.
     */
    public enum TimeOfDay {

        None(0x0),
        Morning(0x1),
        Midday(0x2),
        Evening(0x4),
        Night(0x8);

        private int value;

        TimeOfDay(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

}
