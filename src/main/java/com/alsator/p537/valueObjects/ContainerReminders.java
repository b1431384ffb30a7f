/*
 * List container for reminders with an enabled flag in the property bag and an optional source
 * object. The no-argument constructor leaves the source null, and since it has no setter it cannot
 * change after construction.
 */
package com.alsator.p537.valueObjects;

@SuppressWarnings("unused")
public class ContainerReminders extends ContainerListBase {

    public static final String PropertyIsEnabled = "isEnabled";

    private Object _source;

    public ContainerReminders() {
        super();
    }

    public ContainerReminders(Object source) {
        super();
        _source = source;
    }

    public Object getSource() {
        return _source;
    }

    public boolean getIsEnabled() {
        return getPropertyBoolean(PropertyIsEnabled);
    }

    public void setIsEnabled(boolean value) {
        setPropertyBoolean(PropertyIsEnabled, value);
    }

}
