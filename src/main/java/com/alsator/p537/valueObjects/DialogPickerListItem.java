package com.alsator.p537.valueObjects;

/**
 * One entry of a list picker: an int key for the value it stands for and the text shown for it.
 * equals is not overridden, because the picker compares items by reference.
 */
public class DialogPickerListItem
{
    private int _key;
    private String _value;

    public int getKey()
    {
        return _key;
    }

    public void setKey(int key)
    {
        _key = key;
    }

    public String getValue()
    {
        return _value;
    }

    public void setValue(String value)
    {
        _value = value;
    }
}
