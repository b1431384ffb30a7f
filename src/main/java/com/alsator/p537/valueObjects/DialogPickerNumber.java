/*
 * Number picker dialog state: a float value with a unit, min and max bounds and a fraction-digit
 * count, plus the value it started with. The origin value is set once in the constructor and has
 * no setter. setValue reports changes under ValueProperty.
 */
package com.alsator.p537.valueObjects;

public class DialogPickerNumber  extends DialogBase
{
    public static final String ValueProperty = "value";
    private float _originValue;

    private float _value;
    private String _unit;
    private float _minValue;
    private float _maxValue;
    private int _numberOfFractionDigits;

    public DialogPickerNumber(float value)
    {
        _value = value;
        _originValue = value;
    }

    public float getValue()
    {
        return _value;
    }

    public void setValue(float value)
    {
        // Uses float inequality, so setting the same number again fires nothing. The value is not
        // clamped to the min or max here.
        if (_value != value)
        {
            _value = value;

            if (_listener != null)
            {
                _listener.dialogDidUpdateProperty(this, ValueProperty);
            }
        }
    }

    public float getOriginValue() {
        return _originValue;
    }

    public String getUnit()
    {
        return _unit;
    }

    public void setUnit(String unit)
    {
        _unit = unit;
    }

    public float getMinValue()
    {
        return _minValue;
    }

    public void setMinValue(float minValue)
    {
        _minValue = minValue;
    }

    public float getMaxValue()
    {
        return _maxValue;
    }

    public void setMaxValue(float maxValue)
    {
        _maxValue = maxValue;
    }

    public int getNumberOfFractionDigits()
    {
        return _numberOfFractionDigits;
    }

    public void setNumberOfFractionDigits(int numberOfFractionDigits)
    {
        _numberOfFractionDigits = numberOfFractionDigits;
    }
}
