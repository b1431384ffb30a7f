/*
 * Shows a seven-row form for a new toilet location and copies every edit straight into the
 * ContainerToiletCreate. The rows hold four single-line fields, two checkboxes and one untitled
 * multi-line comment. The base template builds the rows and calls addContentToView for each one,
 * which creates the controls and keeps references to them. afterTextChanged and onCheckedChanged
 * then match the changed control against those references and call the matching setter. Each
 * rebuild recreates the controls, so the fields point at the current ones, which start empty and
 * unchecked.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerToiletCreate;

public class ContainerToiletCreateTemplate extends ContainerTableInputBaseTemplate implements CompoundButton.OnCheckedChangeListener
{
    private ContainerToiletCreate _toiletContainer;
    private EditText _textFieldName;
    private EditText _textFieldStreet;
    private EditText _textFieldHouseNumber;
    private EditText _textFieldZip;
    private CheckBox _buttonFree;
    private CheckBox _buttonWheelChair;
    private EditText _textViewComment;

    public ContainerToiletCreateTemplate(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ContainerToiletCreateTemplate(ContainerBase container, Context context, AttributeSet attrs)
    {
        super(container, context, attrs);

        // The cast fails if the container is of another type. This field is set before loadView
        // and viewDidLoad run.
        _toiletContainer = (ContainerToiletCreate) container;

        loadView();
        viewDidLoad();
    }

    // ----------------------------------------------------------------------------------------
    //  TableHeight
    // ----------------------------------------------------------------------------------------

    @Override
    protected int getRowCount()
    {
        // Rows 0 to 3 are text fields, rows 4 and 5 are checkboxes and row 6 is the comment.
        // getTitleForRow, getHeightForRow and addContentToView all rely on this numbering.
        return 7;
    }

    @Override
    protected int getHeightForRow(int row)
    {
        // Only the comment row is taller; it uses its own dimension.
        if(row==6)
            return (int) getContext().getResources().getDimension(R.dimen.tableInputHeightTextView);
        else
            return super.getHeightForRow(row);
    }

    @Override
    protected String getTitleForRow(int row)
    {
        switch (row)
        {
            case 0:
                return getContext().getString(R.string.LocationName);
            case 1:
                return getContext().getString(R.string.LocationStreet);
            case 2:
                return getContext().getString(R.string.LocationHouseNumber);
            case 3:
                return getContext().getString(R.string.LocationZip);
            case 4:
                return getContext().getString(R.string.LocationFree);
            case 5:
                return getContext().getString(R.string.LocationWheelChair);
            // Row 6 gets no title, so the base layout widens its value cell across the key column.
            default:
                return null;
        }
    }

    @Override
    protected void addContentToView(ViewGroup cellView, int row)
    {
        EditText editText;
        switch (row)
        {
            case 0:
                editText = addTextField(null, cellView);
                _textFieldName = editText;
                break;

            case 1:
                editText = addTextField(null, cellView);
                _textFieldStreet = editText;
                break;

            case 2:
                editText = addTextField(null, cellView);
                _textFieldHouseNumber = editText;
                break;

            case 3:
                editText = addTextField(null, cellView);
                _textFieldZip = editText;
                break;

            case 4:
            case 5:

                // The checkbox keeps its natural size and sits vertically centred at the left edge
                // of the cell.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                CheckBox checkBox = new CheckBox(getContext());
                cellView.addView(checkBox, layoutParams);

                checkBox.setOnCheckedChangeListener(this);

                // Rows 4 and 5 share this code, and the row number decides which field keeps the
                // box.
                if (row==4)
                    _buttonFree = checkBox;
                else
                    _buttonWheelChair = checkBox;

                break;

            case 6:
                editText = addTextView(null, cellView);
                _textViewComment = editText;
                break;
            default:
        }
    }

    // ----------------------------------------------------------------------------------------
    //  Overrides
    // ----------------------------------------------------------------------------------------

    @Override
    public void afterTextChanged(Editable s)
    {
        // update data from view to container
        if (_currentTextField == _textFieldName)
        {
            // Every field shares one watcher, so the focused field identifies where the edit came
            // from. Text that changes while no field has focus is not copied.
            _toiletContainer.setName(s.toString());
        }
        else if (_currentTextField == _textFieldStreet)
        {
            _toiletContainer.setStreet(s.toString());
        }
        else if (_currentTextField == _textFieldHouseNumber)
        {
            _toiletContainer.setHouseNumber(s.toString());
        }
        else if (_currentTextField == _textFieldZip)
        {
            _toiletContainer.setZip(s.toString());
        }
        else if (_currentTextField == _textViewComment)
        {
            _toiletContainer.setComment(s.toString());
        }
    }

    // ----------------------------------------------------------------------------------------
    //  onCheckedChangeListener
    // ----------------------------------------------------------------------------------------

    @Override
    public void onCheckedChanged(CompoundButton buttonView, @SuppressWarnings("SameParameterValue") boolean isChecked)
    {
        // Matched by identity, because both boxes share this listener.
        if(buttonView==_buttonFree)
            _toiletContainer.setIsFree(isChecked);
        else if(buttonView==_buttonWheelChair)
            _toiletContainer.setIsForWheelChair(isChecked);
    }
}
