/*
 * Shows a single wheel of labels made from the DialogPickerList items and keeps the dialog's
 * selected item in step with it. loadView, run from the constructor, builds the wheel from each
 * non-null item's getValue string. dialogWillAppear later moves the wheel to the stored item, or
 * to the first item when none is stored.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.alsator.p537.valueObjects.DialogBase;
import com.alsator.p537.valueObjects.DialogPickerList;
import com.alsator.p537.valueObjects.DialogPickerListItem;

import java.util.ArrayList;
import java.util.List;

public class DialogPickerListTemplate extends DialogBaseTemplate {

    private NumberPicker _pickerView;
    private DialogPickerList _listPickerDialog;

    public DialogPickerListTemplate(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    public DialogPickerListTemplate(DialogBase dialog,Context context) {
        super(dialog,context);
        _listPickerDialog = (DialogPickerList)dialog;
        this.loadView();
        this.viewDidLoad();
    }

    @Override
    public void dialogWillAppear() {
        super.dialogWillAppear();
        // An empty list leaves both the stored item and the wheel unchanged.
        if(_listPickerDialog.getItems().size() > 0){
            if(_listPickerDialog.getItem() == null){
                _listPickerDialog.setItem(_listPickerDialog.getItems().get(0));
            }

            // The wheel position is the stored item's index in getItems, found with indexOf and so
            // by the items' equals.
            _pickerView.setValue(_listPickerDialog.getItems().indexOf(_listPickerDialog.getItem()));
        }
    }

    @Override
    protected void loadView() {
        super.loadView();

        _pickerView = new NumberPicker(this.getContext());

        List<String> displayValueList = new ArrayList<String>();
        for (DialogPickerListItem item : _listPickerDialog.getItems()) {
            if(item != null) {
                displayValueList.add(item.getValue());
            }
        }

        String[] displayValues = new String[displayValueList.size()];
        displayValues = displayValueList.toArray(displayValues);
        // An empty list gets one blank label, as the wheel needs at least one value.
        if(displayValues.length == 0) displayValues = new String[]{""};

        _pickerView.setMinValue(0);
        _pickerView.setMaxValue(displayValues.length - 1);
        _pickerView.setDisplayedValues(displayValues);
        // With wrapping off, the wheel stops at the first and last labels.
        _pickerView.setWrapSelectorWheel(false);

        // disable the keyboard of listpicker
        _pickerView.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        _pickerView.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker,int oldVal,int newVal) {

                // Only an index inside the item list selects an item, so the blank label shown for
                // an empty list never selects anything.
                if(_listPickerDialog.getItems().size() > 0) {
                    if (_listPickerDialog.getItems() != null && _listPickerDialog.getItems().size() > newVal) {
                        _listPickerDialog.setItem(_listPickerDialog.getItems().get(newVal));
                    }
                }
            }
        });

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.addView(_pickerView,layoutParams);
    }
}
