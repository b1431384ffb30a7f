/*
 * Records a sleep disturbance as a strongness int and a reason code, both kept in the inherited
 * property bag.
 */
package com.alsator.p537.valueObjects;

@SuppressWarnings("unused")
public class ContainerSleepingDisorders extends ContainerDocumentationBase {

    public static final String StrongnessProperty = "strongness";
    public static final String ReasonProperty = "reason";

    /**
     * No range is enforced on strongness here.
     */
    public int getStrongness() {
        return getPropertyInt(StrongnessProperty);
    }

    public void setStrongness(int value) {
        setPropertyInt(StrongnessProperty, value);
    }

    public int getReason() {
        return getPropertyInt(ReasonProperty);
    }

    public void setReason(int value) {
        setPropertyInt(ReasonProperty, value);
    }

    /**
     * The reasons are powers of two, so several fit in one reason int: Toilette | Pain = 0x1 | 0x2
     * = 0x3.
     */
    public enum SleepingDisordersReasons {

        None(0x0),
        Toilette(0x1),
        Pain(0x2),
        Health(0x4);

        private int value;

        SleepingDisordersReasons(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

}
