/*
 * Builds an input form as rows of a dark title cell beside a light value cell, and appends Save,
 * Delete and Cancel buttons wired to the data container's commands. Subclasses fill the value
 * cells with text fields, labels or picker buttons. templateWillAppear listens for property
 * changes and for changes to whether the save command can execute, then builds the form;
 * templateWillDisappear hides the keyboard and drops both listeners. Every text field made here
 * reports focus to this template, which keeps the focused field in _currentTextField. Each field
 * also reports edits to the empty TextWatcher methods, so a subclass overriding afterTextChanged
 * can tell which field changed, while updateState keeps the Save button's enabled look in step
 * with its command.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorviza.cedapp.R;
import com.alsator.p537.commands.ICommand;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerDataBase;
import com.alsator.p537.view.Styles.Styles;
import com.alsator.p537.view.controls.CustomButton;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

public class ContainerTableInputBaseTemplate extends ContainerBaseTemplate implements PropertyChangeListener, ICommand.ICommandListener, View.OnFocusChangeListener, TextWatcher
{

    /**
     * Null when the container is not a ContainerDataBase. In that case no buttons are added and
     * the listeners are skipped.
     */
    private ContainerDataBase _dataContainer;
    /**
     * Holds every view updateLayout added, including the buttons, so the next rebuild can detach
     * them.
     */
    private ArrayList<View> _rowViews;
    protected CustomButton _saveButton;
    protected CustomButton _deleteButton;
    protected CustomButton _cancelButton;
    /**
     * The field that currently holds focus, or null. It is set only through onFocusChange.
     */
    protected EditText _currentTextField;

    public ContainerTableInputBaseTemplate(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ContainerTableInputBaseTemplate(ContainerBase container, Context context, AttributeSet attrs)
    {
        super(container, context, attrs);

        if (container instanceof ContainerDataBase)
        {
            _dataContainer = (ContainerDataBase) container;
        }

        _rowViews = new ArrayList<>();
    }

    // ----------------------------------------------------------------------------------------
    //  Protected Methods
    // ----------------------------------------------------------------------------------------

    protected void updateState()
    {
        if (_saveButton != null)
        {
            // Save is enabled only when the save command exists and accepts a null argument. A
            // disabled button is dimmed to half opacity rather than hidden.
            _saveButton.setClickable(_dataContainer.getSaveCommand() != null && _dataContainer.getSaveCommand().canExecute(null));
            _saveButton.setAlpha(_saveButton.isClickable() ? 1.0f : 0.5f);
        }
    }

    // ----------------------------------------------------------------------------------------
    //  Public Methods
    // ----------------------------------------------------------------------------------------

    @Override
    public void onClick(View button)
    {
        super.onClick(button);

        // hide keyboard
        if (_currentTextField != null)
        {
            // The keyboard is hidden before any dispatch, so every tap that reaches here closes
            // it.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(_currentTextField.getWindowToken(), 0);
        }

        // Buttons are matched by identity against the ones from the latest build. Each of the
        // three commands runs with a null argument.
        if (button == _saveButton)
        {
            _dataContainer.getSaveCommand().execute(null);
        }
        else if (button == _deleteButton)
        {
            _dataContainer.getDeleteCommand().execute(null);
        }
        else if (button == _cancelButton)
        {
            _dataContainer.getCancelCommand().execute(null);
        }
    }

    /**
     * Rebuilds the whole form. Each tracked view is removed from whichever parent holds it, so
     * every tracked view must still be attached when this runs.
     */
    protected void updateLayout()
    {
        // remove existing views
        for (View view : _rowViews)
        {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // The list is cleared only after the loop, so it is not changed while it is being
        // iterated.
        _rowViews.clear();

        int x, y;
        View view;

        // create input rows
        y = Styles.marginWindow();
        // Each row starts at the left window margin, and y moves down by the row height plus
        // marginMinimal.
        for (int n = 0; n < getRowCount(); n++)
        {
            // get start value
            x = Styles.marginWindow();

            // get row height
            int rowHeight = getHeightForRow(n);

            int columnKeyWidth = getWidthForKeysColumn();
            int columnValueWidth = getWidthForValuesColumn();

            // create key column
            String title = getTitleForRow(n);
            // Example: screen width 1080, marginWindow 16, marginMinimal 2 and key width 120 give
            // a value width of 926. A titled row puts its value cell at x 138, and an untitled one
            // puts it at x 18 with width 1046; both end at 1064, one window margin from the right
            // edge.
            if (title != null)
            {
                view = createTitleColumnWithText(title, x, y, columnKeyWidth, rowHeight);
                _rowViews.add(view);
                x += columnKeyWidth;
                x += Styles.marginMinimal();
            }
            else
            {
                // Without a title, the value cell takes over the key column's width but keeps a
                // marginMinimal gap on the left.
                columnValueWidth += columnKeyWidth;
                x += Styles.marginMinimal();
            }

            // create value column
            view = createContentColumn(x, y, columnValueWidth, rowHeight);
            _rowViews.add(view);
            // Subclass content goes in after the cell is attached to the content view.
            addContentToView((ViewGroup) view, n);

            y += rowHeight;
            y += Styles.marginMinimal();
        }

        // add buttons
        if (_dataContainer != null)
        {
            // Save is added for any data container, even one without a save command. updateState
            // then disables it.
            _saveButton = addButton(CustomButton.Types.Action, R.string.Save);
            _rowViews.add(_saveButton);
        }
        // Delete and Cancel appear only when their command exists and can run at build time. Later
        // changes to those commands take effect only at the next rebuild.
        if (_dataContainer != null && _dataContainer.getDeleteCommand() != null && _dataContainer.getDeleteCommand().canExecute(null))
        {
            _deleteButton = addButton(CustomButton.Types.Action, R.string.Delete);
            _rowViews.add(_deleteButton);
        }
        if (_dataContainer != null && _dataContainer.getCancelCommand() != null && _dataContainer.getCancelCommand().canExecute(null))
        {
            _cancelButton = addButton(CustomButton.Types.Action, R.string.Cancel);
            _rowViews.add(_cancelButton);
        }

        // update buttons
        updateState();
    }

    @Override
    public void templateWillAppear()
    {
        super.templateWillAppear();

        // listen to data container
        if (_dataContainer!=null)
        {
            // Property changes reach the propertyChange hook, which does nothing here.
            _dataContainer.addPropertyChangeListener(this);
            // This call requires the save command to exist at the moment the template appears.
            _dataContainer.getSaveCommand().setListener(this);
        }

        // reset values
        updateLayout();
    }

    @Override
    public void templateWillDisappear()
    {
        super.templateWillDisappear();

        // hide keyboard
        if (_currentTextField != null)
        {
            // Uses the window token of the last focused field to hide the keyboard.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(_currentTextField.getWindowToken(), 0);
        }

        // stop listening to data container
        if (_dataContainer != null)
        {
            _dataContainer.removePropertyChangeListener(this);
            // A popped container's handler may already have dropped its save command.
            if (_dataContainer.getSaveCommand() != null)
                _dataContainer.getSaveCommand().setListener(null);
        }
    }

    /**
     * Adds a dark, padded cell with one white single-line label at the given frame directly to the
     * content view, and returns the cell.
     */
    private View createTitleColumnWithText(String text, int x, int y, int width, @SuppressWarnings("SameParameterValue") int height)
    {
        // create view
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        RelativeLayout view = new RelativeLayout(getContext());
        view.setPadding(Styles.marginSmall(), 0, Styles.marginSmall(), 0);
        view.setBackgroundColor(Styles.colorDorvizaDark());
        _contentView.addView(view, layoutParams);

        // create label
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setBackgroundColor(0);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(Styles.fontMedium());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeMedium());
        textView.setText(text);
        textView.setSingleLine();
        view.addView(textView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        return view;
    }

    /**
     * Adds an empty light cell at the given frame to the content view and returns it for
     * addContentToView to fill.
     */
    private ViewGroup createContentColumn(int x, int y, int width, int height)
    {
        // create view
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        RelativeLayout view = new RelativeLayout(getContext());
        view.setBackgroundColor(Styles.colorDorvizaLight());
        _contentView.addView(view, layoutParams);

        return view;
    }

    /**
     * Returns a transparent single-line field with sentence capitalisation that fills its cell. It
     * reports focus and edits to this template, and it is attached only when a parent is given.
     */
    protected EditText addTextField(String text, ViewGroup view)
    {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        EditText textField = new EditText(getContext());
        textField.setBackgroundColor(0);
        textField.setTypeface(Styles.fontLight());
        textField.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeBig());
        textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        textField.setText(text);
        textField.setGravity(Gravity.CENTER_VERTICAL);
        textField.setOnFocusChangeListener(this);
        textField.addTextChangedListener(this);

        if (view != null)
        {
            view.addView(textField, layoutParams);
        }

        return textField;
    }

    /**
     * Same field with multi-line input and text that starts at the top, suited to taller cells.
     */
    protected EditText addTextView(String text, ViewGroup view)
    {
        EditText textView = addTextField(text, view);

        textView.setGravity(Gravity.TOP);
        textView.setInputType(textView.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        return textView;
    }

    /**
     * The text is parsed as HTML, and links in it respond to taps through LinkMovementMethod. Null
     * text leaves the label empty, and marginSmall on every side insets it in its cell.
     */
    protected TextView addLabel(String text, ViewGroup view)
    {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(Styles.marginSmall(), Styles.marginSmall(), Styles.marginSmall(), Styles.marginSmall());
        TextView label = new TextView(getContext());
        label.setBackgroundColor(0);
        label.setTextColor(Color.BLACK);
        label.setTypeface(Styles.fontLight());
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeBig());
        if (text != null)
        {
            label.setText(Html.fromHtml(text));
        }
        label.setMovementMethod(LinkMovementMethod.getInstance());

        if (view != null)
        {
            view.addView(label, layoutParams);
        }

        return label;
    }

    /**
     * A field that cannot take focus and sends taps instead of edits. Because it cannot take
     * focus, it never becomes _currentTextField, and setting its text does not reach
     * afterTextChanged. Its taps reach onClick, where they match none of the three buttons and are
     * left to subclasses.
     */
    protected EditText addPickerButton(ViewGroup view)
    {
        EditText button = addTextField(null, view);
        button.setFocusable(false);
        button.removeTextChangedListener(this);
        button.setOnClickListener(this);

        return button;
    }

    // ----------------------------------------------------------------------------------------
    //  PropertyChangeListener
    // ----------------------------------------------------------------------------------------

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
    }

    // ----------------------------------------------------------------------------------------
    //  ICommandListener
    // ----------------------------------------------------------------------------------------

    @Override
    public void commandCanExecuteChanged(ICommand command)
    {
        // Fires when the save command's state changes while the template is shown, so Save is
        // enabled or dimmed at once.
        updateState();
    }

    // ----------------------------------------------------------------------------------------
    //  TextWatcher
    // ----------------------------------------------------------------------------------------

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    /**
     * The default does nothing. Subclasses override it and use _currentTextField to find the field
     * that changed.
     */
    @Override
    public void afterTextChanged(Editable s)
    {

    }

    // ----------------------------------------------------------------------------------------
    //  TableHeight
    // ----------------------------------------------------------------------------------------

    protected int getWidthForKeysColumn()
    {
        return (int) getContext().getResources().getDimension(R.dimen.tableInputColumnKeyWidth);
    }

    /**
     * Fills what is left of the screen after both window margins, one marginMinimal gap and the
     * key column.
     */
    protected int getWidthForValuesColumn()
    {
        return Styles.screenWidth() - Styles.marginWindow()*2 - Styles.marginMinimal() - getWidthForKeysColumn();
    }

    /**
     * The default of zero rows yields a form with only the buttons.
     */
    protected int getRowCount()
    {
        return 0;
    }

    @SuppressWarnings("unused")
    protected int getHeightForRow(int row)
    {
        return (int) getContext().getResources().getDimension(R.dimen.tableInputRow);
    }

    @SuppressWarnings("SameReturnValue")
    protected String getTitleForRow(int row)
    {
        return null;
    }

    /**
     * Called once per row, after that row's value cell is attached.
     */
    protected void addContentToView(@SuppressWarnings("UnusedParameters") ViewGroup cellView, @SuppressWarnings("UnusedParameters") int row)
    {

    }

    // ----------------------------------------------------------------------------------------
    //  View.OnFocusChangeListener
    // ----------------------------------------------------------------------------------------

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // The cast holds because only fields from addTextField register this listener. Losing
        // focus clears the value, so an edit made while no field has focus is credited to no
        // field.
        _currentTextField = hasFocus ? (EditText) v : null;
    }
}
