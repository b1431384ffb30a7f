/*
 * Date picker dialog state, holding the selected date as a long, min and max dates, the starting
 * date and a picker type. The constructor stores the given date as both the current and the origin
 * date, so the origin keeps the starting value while setDate moves the current one. Only setDate
 * notifies the listener, under DateProperty, which getValueProperty also returns.
 */
package com.alsator.p537.valueObjects;

public class DialogPickerDate extends DialogBase
{
    public enum DialogPickerDateTypes
    {
        DialogPickerDateTypeDateAndTime,
        DialogPickerDateTypeDays,
        DialogPickerDateTypeMonths
    }

    public static final String DateProperty = "date";

    private long _date;
    private long _minDate;
    private long _maxDate;
    private long _originDate;
    private DialogPickerDateTypes _type;

    public DialogPickerDate(long date)
    {
        _date = date;
        _originDate = date;
        // New pickers default to date-and-time mode until setType changes it.
        _type = DialogPickerDateTypes.DialogPickerDateTypeDateAndTime;
    }

    public long getDate()
    {
        return _date;
    }

    public void setDate(long date)
    {
        // Equal dates are ignored. setDate does not compare the value with the min or max date.
        if (_date != date)
        {
            _date = date;

            if (_listener != null)
            {
                _listener.dialogDidUpdateProperty(this, DateProperty);
            }
        }
    }

    public long getMinDate()
    {
        return _minDate;
    }

    public void setMinDate(long minDate)
    {
        _minDate = minDate;
    }

    public long getMaxDate()
    {
        return _maxDate;
    }

    public void setMaxDate(long maxDate)
    {
        _maxDate = maxDate;
    }

    public long getOriginDate() {
        return _originDate;
    }

    public void setOriginDate(long originDate) {
        _originDate = originDate;
    }

    public DialogPickerDateTypes getType()
    {
        return _type;
    }

    public void setType(DialogPickerDateTypes type)
    {
        this._type = type;
    }

    public static String getValueProperty()
    {
        return DateProperty;
    }
}
