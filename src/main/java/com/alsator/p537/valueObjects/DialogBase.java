/*
 * Holds the state that every dialog shares: a lifecycle state, a title, a source view, an untyped
 * context, a deletable flag, an auto-hide duration that starts at 0, and one listener. Of these,
 * only a change of state is reported. setState calls the listener with StateProperty when the new
 * state differs from the current one, and subclasses use the protected listener in the same way
 * for their own properties.
 */
package com.alsator.p537.valueObjects;

import android.view.View;

public class DialogBase
{
    public enum States
    {
        Visible,
        AutoHide,
        Saved,
        Deleted,
        Cancelled
    }

    public interface IDialogBaseListener
    {
        void dialogDidUpdateProperty(DialogBase dialog, String property);
    }

    public static final String StateProperty = "state";

    private Object _context;
    private View _sourceView;
    private States _state = States.Visible;
    private boolean _isDeletable;
    private int _autoHideDuration = 0;
    private String _title;

    /**
     * There is a single observer: setListener replaces any earlier one, and null turns
     * notifications off.
     */
    protected IDialogBaseListener _listener;

    public int getAutoHideDuration() {
        return _autoHideDuration;
    }

    public void setAutoHideDuration(int autoHideDuration) {
        this._autoHideDuration = autoHideDuration;
    }

    public boolean getIsDeletable() {
        return _isDeletable;
    }

    public void setIsDeletable(boolean isDeletable) {
        this._isDeletable = isDeletable;
    }

    public States getState() {
        return _state;
    }

    public void setState(States state) {
        // Setting the same state again is ignored, so the listener hears only real transitions.
        // With no listener set, the state still changes, just silently.
        if (state != this._state) {
            this._state = state;
            if (_listener != null) {
                _listener.dialogDidUpdateProperty(this, StateProperty);
            }
        }
    }

    public View getSourceView()
    {
        return _sourceView;
    }

    public void setSourceView(View sourceView)
    {
        _sourceView = sourceView;
    }

    public void setListener(IDialogBaseListener listener)
    {
        _listener = listener;
    }

    public String getTitle()
    {
        return _title;
    }

    public void setTitle(String title)
    {
        _title = title;
    }

    public Object getContext()
    {
        return _context;
    }

    public void setContext(Object context)
    {
        _context = context;
    }
}
