/*
 * Adds a message text, a cancelable flag and an int code to the base dialog. Only changes to the
 * code are reported, under CodeProperty.
 */
package com.alsator.p537.valueObjects;

public class DialogCode extends DialogBase
{
    public static final String CodeProperty = "code";

    private String _text;
    private boolean _isCancelable;
    private int _code;

    public int getCode()
    {
        return _code;
    }

    public void setCode(int code)
    {
        // An equal code is ignored, so repeating setCode with the same value fires nothing. The
        // code starts at 0, so setting 0 first is silent too.
        if (code != _code)
        {
            _code = code;

            if (_listener != null)
            {
                _listener.dialogDidUpdateProperty(this, CodeProperty);
            }
        }
    }

    public boolean getIsCancelable()
    {
        return _isCancelable;
    }

    public void setIsCancelable(boolean isCancelable)
    {
        _isCancelable = isCancelable;
    }

    public String getText()
    {
        return _text;
    }

    public void setText(String text)
    {
        _text = text;
    }
}
