/*
 * Edits one note as a three-row input table: a subject field, a category picker button and a
 * taller text area for the body. The picker offers five fixed categories, and their labels are
 * looked up by resource name. A saved pick sets the note's category id. The container then reports
 * a "categoryId" change, which refreshes the button text. Text edits are sent to the note's name
 * or text depending on which field is currently being edited.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorviza.cedapp.R;
import com.alsator.p537.commands.DialogCommand;
import com.alsator.p537.commands.ICommand;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerNote;
import com.alsator.p537.valueObjects.ContainerNotesCategories;
import com.alsator.p537.valueObjects.DialogBase;
import com.alsator.p537.valueObjects.DialogPickerList;
import com.alsator.p537.valueObjects.DialogPickerListItem;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContainerNoteTemplate extends ContainerTableInputBaseTemplate implements DialogBase.IDialogBaseListener
{
    private ContainerNote _noteContainer;

    private TextView _categoryButton;
    private EditText _subjectTextField;
    private EditText _textTextView;

    /**
     * This template creates and disposes its own dialog command.
     */
    private ICommand _dialogCommand;

    /**
     * The five categories a note can be assigned to, keyed by category id.
     */
    private List<DialogPickerListItem> _categoryItems;

    public ContainerNoteTemplate(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ContainerNoteTemplate(ContainerBase container, Context context, AttributeSet attrs)
    {
        super(container, context, attrs);

        _noteContainer = (ContainerNote)container;
        _dialogCommand = new DialogCommand();

        _categoryItems = new ArrayList<DialogPickerListItem>();

        _categoryItems.add(createCategoryItem(ContainerNotesCategories.CategoryIdGeneral));
        _categoryItems.add(createCategoryItem(ContainerNotesCategories.CategoryIdDoctor));
        _categoryItems.add(createCategoryItem(ContainerNotesCategories.CategoryIdDrugs));
        _categoryItems.add(createCategoryItem(ContainerNotesCategories.CategoryIdSymptoms));
        _categoryItems.add(createCategoryItem(ContainerNotesCategories.CategoryIdFood));

        loadView();
        viewDidLoad();
    }

    @Override
    public void dispose()
    {
        // The template's own dialog command is released before the base class is disposed.
        _dialogCommand.dispose();

        super.dispose();
    }

    @Override
    protected void updateState()
    {
        super.updateState();

        DialogPickerListItem categoryItem = getSelectedCategoryItem();
        // If the note's category id matches none of the five items, the button shows empty text.
        _categoryButton.setText(categoryItem == null ? "" : categoryItem.getValue());
    }

    @Override
    public void onClick(View button)
    {
        super.onClick(button);

        if (button == _categoryButton)
        {
            DialogPickerList dialog = new DialogPickerList(_categoryItems, getSelectedCategoryItem());
            if (_dialogCommand.canExecute(dialog))
            {
                dialog.setTitle(getContext().getString(R.string.NotesCategoryPickerTitle));
                dialog.setIsDeletable(false);
                dialog.setSourceView(button);
                dialog.setListener(this);
                _dialogCommand.execute(dialog);
            }
        }
    }

    private DialogPickerListItem createCategoryItem(int categoryId)
    {
        // Locale.US keeps the digits of the resource name ASCII, so that getIdentifier() can find,
        // for example, "NotesCategory3".
        String locKey = String.format(Locale.US, "NotesCategory%d", categoryId);

        DialogPickerListItem item = new DialogPickerListItem();
        item.setKey(categoryId);
        item.setValue(getContext().getString(getContext().getResources().getIdentifier(locKey, "string", getContext().getPackageName())));

        return item;
    }

    private DialogPickerListItem getSelectedCategoryItem()
    {
        DialogPickerListItem result = null;

        for (DialogPickerListItem item : _categoryItems)
        {
            // A linear search over the five items; the first item whose key equals the note's
            // category id wins, and null is returned if there is no match.
            if (item.getKey() == _noteContainer.getCategoryId())
            {
                result = item;
                break;
            }
        }

        return result;
    }

    @Override
    protected int getRowCount()
    {
        return 3;
    }

    @Override
    protected int getHeightForRow(int row)
    {
        // The body text area (row 2) takes its height from the tableInputHeightTextView dimension;
        // the other rows use the base class height.
        return row != 2 ? super.getHeightForRow(row) : (int)getContext().getResources().getDimension(R.dimen.tableInputHeightTextView);
    }

    @Override
    protected String getTitleForRow(int row)
    {
        String result = null;

        // Row 2, the body text, has no title and returns null.
        switch (row)
        {
            case 0:
                result = getContext().getString(R.string.NotesSubject);
                break;

            case 1:
                result = getContext().getString(R.string.NotesCategory);
                break;
        }

        return result;
    }

    @Override
    protected void addContentToView(ViewGroup cellView, int row)
    {
        switch (row)
        {
            case 0:
                _subjectTextField = addTextField(_noteContainer.getName(), cellView);
                InputFilter[] filterArray = new InputFilter[1];
                // Limits the subject to 17 characters as it is typed.
                filterArray[0] = new InputFilter.LengthFilter(17);
                _subjectTextField.setFilters(filterArray);
                break;

            case 1:
                _categoryButton = addPickerButton(cellView);
                break;

            case 2:
                _textTextView = addTextView(_noteContainer.getText(), cellView);
                break;
        }
    }

    @Override
    public void dialogDidUpdateProperty(final DialogBase dialog, final String propertyName)
    {
        if (dialog instanceof DialogPickerList && propertyName.equals("state"))
        {
            if (dialog.getState() == DialogBase.States.Saved)
            {
                if (dialog.getSourceView() == _categoryButton)
                {
                    // The category is stored by id (the item key), not by label.
                    _noteContainer.setCategoryId(((DialogPickerList)dialog).getItem().getKey());
                }
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        super.propertyChange(event);

        if (event.getSource() == _noteContainer)
        {
            if (event.getPropertyName().equals("categoryId"))
            {
                // The category button is refreshed only by this property event, after the dialog
                // result has been written to the note.
                updateState();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // One watcher serves both fields; _currentTextField, inherited from the base class,
        // decides whether the edit goes to the note's name or its text.
        if (_currentTextField == _subjectTextField)
        {
            _noteContainer.setName(s.toString());
        }
        else if (_currentTextField == _textTextView)
        {
            _noteContainer.setText(s.toString());
        }
    }

}
