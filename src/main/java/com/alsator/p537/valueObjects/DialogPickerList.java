/*
 * Picker dialog state over a list of items, with a current selection and the selection it started
 * with. The constructor records the given item as both current and original. setItem then changes
 * only the current one and reports it under ListPropertyItem.
 */
package com.alsator.p537.valueObjects;

import java.util.List;

public class DialogPickerList extends DialogBase
{
    public static final String ListPropertyItem = "item";

    private List<DialogPickerListItem> _items;
    private DialogPickerListItem _item;
    private DialogPickerListItem _originalItem;

    public DialogPickerList(List<DialogPickerListItem> items, DialogPickerListItem item)
    {
        _items = items;
        _item = item;
        _originalItem = item;
    }

    public List<DialogPickerListItem> getItems()
    {
        return _items;
    }

    public void setItems(List<DialogPickerListItem> items)
    {
        _items = items;
    }

    public DialogPickerListItem getItem()
    {
        return _item;
    }

    public void setItem(DialogPickerListItem item)
    {
        // Compares by reference, not by equals, so a distinct but equal item still counts as a
        // change and notifies the listener.
        if (_item != item)
        {
            _item = item;

            if (_listener != null)
            {
                _listener.dialogDidUpdateProperty(this, ListPropertyItem);
            }
        }
    }

    public DialogPickerListItem getOriginalItem()
    {
        return _originalItem;
    }

    public void setOriginalItem(DialogPickerListItem originalItem)
    {
        _originalItem = originalItem;
    }
}
