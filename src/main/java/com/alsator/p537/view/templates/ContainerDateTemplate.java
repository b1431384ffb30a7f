/*
 * Builds an editable form for one calendar entry. The form has a category picker, a title field,
 * start and end date-time pickers and, for some categories, a reminders row with a count button
 * and an on/off checkbox. getRowCount, getTitleForRow and addContentToView describe the rows by
 * index, and updateState copies the container's values into those views. Taps open picker dialogs
 * through a DialogCommand, and dialogDidUpdateProperty writes the results back to the container.
 * While the template is shown, container and reminder changes call updateState, or updateLayout
 * when the category changes, since the category decides the row count.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorviza.cedapp.R;
import com.alsator.p537.commands.ContainerSelectCommand;
import com.alsator.p537.commands.DialogCommand;
import com.alsator.p537.commands.ICommand;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerDate;
import com.alsator.p537.valueObjects.ContainerDates;
import com.alsator.p537.valueObjects.ContainerListItemBase;
import com.alsator.p537.valueObjects.DialogBase;
import com.alsator.p537.valueObjects.DialogPickerDate;
import com.alsator.p537.valueObjects.DialogPickerList;
import com.alsator.p537.valueObjects.DialogPickerListItem;
import com.alsator.p537.valueObjects.ObservableCollection;
import com.alsator.p537.view.Styles.Styles;

import java.beans.PropertyChangeEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ContainerDateTemplate extends ContainerTableInputBaseTemplate implements DialogBase.IDialogBaseListener, CompoundButton.OnCheckedChangeListener, ObservableCollection.IObservableCollectionListener<ContainerListItemBase> {
    /**
     * The edited entry. startsOn and endsOn are seconds since the epoch, and 0 means unset.
     */
    private ContainerDate _dateContainer;

    private TextView _categoryButton;
    private EditText _startsOnButton;
    private EditText _endsOnButton;
    private TextView _remindersButton;

    private CheckBox _remindersCheckBox;

    private TextView _titleTextField;

    /**
     * Formats start and end in a fixed German day.month.year hours:minutes pattern, whatever the
     * device locale.
     */
    private SimpleDateFormat _dateFormatter;

    /**
     * The category picker's choices in display order. Each key is a category id, matched against
     * the container's categoryId.
     */
    private List<DialogPickerListItem> _categoryItems;

    /**
     * Opens picker dialogs and is disposed together with the template.
     */
    private ICommand _dialogCommand;
    /**
     * Opens the reminders list when it can execute; it also decides whether the reminders button
     * is enabled.
     */
    private ICommand _selectCommand;

    public ContainerDateTemplate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerDateTemplate(ContainerBase container, Context context, AttributeSet attrs) {
        super(container, context, attrs);

        // Assign
        _dateContainer = (ContainerDate)container;

        // Init
        _dialogCommand = new DialogCommand();
        _selectCommand = new ContainerSelectCommand();
        _dateFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY);

        // Category items
        _categoryItems = new ArrayList<DialogPickerListItem>();
        _categoryItems.add(this.createCategoryItem(ContainerDate.CategoryDoctorsAppointment));
        _categoryItems.add(this.createCategoryItem(ContainerDate.CategoryGeneral));
        _categoryItems.add(this.createCategoryItem(ContainerDate.CategoryMissedDayFull));
        _categoryItems.add(this.createCategoryItem(ContainerDate.CategoryMissedDayHalf));
        _categoryItems.add(this.createCategoryItem(ContainerDate.CategoryDiseasePush));

        // Reminders
        _remindersButton = new TextView(this.getContext());
        _remindersCheckBox = new CheckBox(this.getContext());

        // Load view
        loadView();

        // View did load
        viewDidLoad();
    }

    @Override
    public void dispose() {
        // Commands
        _dialogCommand.dispose();
        _selectCommand.dispose();

        super.dispose();
    }

    /**
     * Refreshes every field from the container without rebuilding the rows; it runs on name, date,
     * reminder and reminders-list changes.
     */
    protected void updateState() {
        super.updateState();

        // Params
        DialogPickerListItem categoryItem = this.getSelectedCategoryItem();
        // A category id that matches no picker item leaves the button blank instead of failing.
        _categoryButton.setText(categoryItem == null ? "" : categoryItem.getValue());
        // Seconds are widened to long before multiplying by 1000, so present-day timestamps do not
        // overflow int. A value of 0 shows as an empty field.
        _startsOnButton.setText(_dateContainer.getStartsOn() == 0 ? "" : _dateFormatter.format(new Date((long)_dateContainer.getStartsOn() * 1000)));
        _endsOnButton.setText(_dateContainer.getEndsOn() == 0 ? "" : _dateFormatter.format(new Date((long)_dateContainer.getEndsOn() * 1000)));

        // Reminders
        int stringResourceId = 0;
        // The reminder count picks the plural form, and the chosen string is then formatted with
        // that same count.
        switch (_dateContainer.getReminders().getItems().size()) {
            case 0:
                stringResourceId = R.string.RemindersCount0;
                break;
            case 1:
                stringResourceId = R.string.RemindersCount1;
                break;
            default:
                stringResourceId = R.string.RemindersCountMultiple;
                break;
        }
        _remindersButton.setText(String.format(this.getContext().getString(stringResourceId), _dateContainer.getReminders().getItems().size()));
        // The button is enabled only when there is at least one reminder and the select command
        // can open the list.
        _remindersButton.setEnabled(_selectCommand.canExecute(_dateContainer.getReminders()) && _dateContainer.getReminders().getItems().size() > 0);

        // Reminders checkbox
        _remindersCheckBox.setOnCheckedChangeListener(null);
        // Reminders can be switched only once the entry has a name and a positive start time.
        _remindersCheckBox.setEnabled(!(_dateContainer.getName() == null || _dateContainer.getStartsOn() <= 0));
        _remindersCheckBox.setChecked(_dateContainer.getReminders().getIsEnabled());
        _remindersCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View button) {
        super.onClick(button);

        // Category
        if (button == _categoryButton) {
            // The current category is passed in so the picker starts on it.
            DialogPickerList dialogPickerList = new DialogPickerList(_categoryItems, this.getSelectedCategoryItem());
            if (_dialogCommand.canExecute(dialogPickerList)) {
                // The category cannot be cleared, so this picker offers no delete.
                dialogPickerList.setIsDeletable(false);
                dialogPickerList.setSourceView(button);
                dialogPickerList.setListener(this);
                _dialogCommand.execute(dialogPickerList);
            }
        }

        // Start and end date
        else if (button == _startsOnButton || button == _endsOnButton) {
            // The end picker opens only once a start exists; the start picker always opens.
            if (button != _endsOnButton || _dateContainer.getStartsOn() != 0) {
                long date = button == _startsOnButton ? _dateContainer.getStartsOn() : _dateContainer.getEndsOn();
                date *= 1000;
                // An unset start preselects the first day of the linked calendar, when there is
                // one, instead of zero.
                if (button == _startsOnButton && date == 0 && _dateContainer.getCalendar() != null && _dateContainer.getCalendar().getDays().length > 0) {
                    ContainerDates firstDay = _dateContainer.getCalendar().getDays()[0];
                    date = (long)firstDay.getDate() * 1000;
                }

                DialogPickerDate dialogPickerDate = new DialogPickerDate(date);
                if (_dialogCommand.canExecute(dialogPickerDate)) {
                    // Only an end date that is already set can be deleted; a delete then sets
                    // endsOn back to 0 in dialogDidUpdateProperty.
                    dialogPickerDate.setIsDeletable(button == _endsOnButton && date != 0);
                    dialogPickerDate.setSourceView(button);
                    dialogPickerDate.setListener(this);
                    dialogPickerDate.setType(DialogPickerDate.DialogPickerDateTypes.DialogPickerDateTypeDateAndTime);
                    if (button == _endsOnButton)
                        dialogPickerDate.setMinDate((long)_dateContainer.getStartsOn() * 1000);
                    _dialogCommand.execute(dialogPickerDate);
                }
            }
        }

        // Reminders
        else if (button == _remindersButton)
            _selectCommand.execute(_dateContainer.getReminders());
    }

    private DialogPickerListItem createCategoryItem(int categoryId) {
        // Builds the resource name from the id, e.g. id 2 gives DateCategory2. Locale.US keeps the
        // digits ASCII whatever the device language, and each category id needs a matching string
        // resource.
        String resourceName = String.format(Locale.US, "DateCategory%d", categoryId);
        DialogPickerListItem item = new DialogPickerListItem();
        item.setKey(categoryId);
        item.setValue(this.getContext().getString(this.getContext().getResources().getIdentifier(resourceName, "string", this.getContext().getPackageName())));

        return item;
    }

    /**
     * Linear search by key; it returns null when the container's category matches no item.
     */
    private DialogPickerListItem getSelectedCategoryItem() {
        DialogPickerListItem item = null;

        for (DialogPickerListItem categoryItem : _categoryItems) {
            if (categoryItem.getKey() == _dateContainer.getCategoryId()) {
                item = categoryItem;
                break;
            }
        }

        return item;
    }

    /*
    *** Public methods
    */

    public void templateWillAppear() {
        super.templateWillAppear();

        // Events
        _dateContainer.getReminders().addPropertyChangeListener(this);
        _dateContainer.getReminders().getItems().addListener(this);
        _remindersCheckBox.setOnCheckedChangeListener(this);
    }

    public void templateWillDisappear() {
        super.templateWillDisappear();

        // Events
        _dateContainer.getReminders().removePropertyChangeListener(this);
        _dateContainer.getReminders().getItems().removeListener(this);
        _remindersCheckBox.setOnCheckedChangeListener(null);
    }

    /*
    * Label
    *
     */

    public int getRowCount() {
        // Doctor's appointments and general entries get a fifth row, the reminders row. Other
        // categories show only category, title, start and end.
        return _dateContainer.getCategoryId() == ContainerDate.CategoryDoctorsAppointment || _dateContainer.getCategoryId() == ContainerDate.CategoryGeneral ? 5 : 4;
    }

    /**
     * Titles follow the same row indices as addContentToView; any index outside 0 to 4 gives null.
     */
    public String getTitleForRow(int rowNo) {
        String title = null;

        switch (rowNo) {
            case 0:
                title = this.getContext().getString(R.string.DateCategory);
                break;
            case 1:
                title = this.getContext().getString(R.string.DateTitle);
                break;
            case 2:
                title = this.getContext().getString(R.string.DateStartsOn);
                break;
            case 3:
                title = this.getContext().getString(R.string.DateEndsOn);
                break;
            case 4:
                title = this.getContext().getString(R.string.RemindersReminder);
                break;
        }

        return title;
    }

    /*
    * Content
    *
     */

    public void addContentToView(final ViewGroup cellView, int rowNo) {
        // Each case stores the created view in its field, so onClick can tell the views apart and
        // updateState can fill them.
        switch (rowNo) {
            case 0:
                _categoryButton = this.addPickerButton(cellView);
                break;
            case 1:
                _titleTextField = this.addTextField(_dateContainer.getName(), cellView);
                break;
            case 2:
                _startsOnButton = this.addPickerButton(cellView);
                break;
            case 3:
                _endsOnButton = this.addPickerButton(cellView);
                break;
            case 4:
                // Button
                _remindersButton = this.addPickerButton(cellView);

                // Params
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Right-aligned and vertically centered, a small margin in from the cell's right
                // edge, next to the picker button.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.rightMargin = Styles.marginSmall();

                // Checkbox
                _remindersCheckBox = new CheckBox(this.getContext());
                cellView.addView(_remindersCheckBox, layoutParams);
                break;
        }
    }

    /*
    ** TextWatcher
    */

    public void afterTextChanged(Editable editable) {
        // Title
        if (_currentTextField == _titleTextField)
            _dateContainer.setName(editable.toString());
    }

    /*
    ** IDialogBaseListener
     */

    public void dialogDidUpdateProperty(DialogBase dialog, String propertyName) {
        // Date
        if (dialog instanceof  DialogPickerDate) {
            // Only the state change matters. Deleted clears the end date only, because the start
            // picker is never deletable.
            if (propertyName.equals("state")) {
                if (dialog.getState() == DialogBase.States.Deleted) {
                    if (dialog.getSourceView() == _endsOnButton)
                        _dateContainer.setEndsOn(0);
                } else if (dialog.getState() == DialogBase.States.Saved) {
                    // The source view tells which field opened the dialog. Milliseconds are
                    // divided by 1000 and narrowed to int seconds.
                    if (dialog.getSourceView() == _startsOnButton)
                        _dateContainer.setStartsOn((int)(((DialogPickerDate)dialog).getDate() / 1000));
                    else
                        _dateContainer.setEndsOn((int)(((DialogPickerDate)dialog).getDate() / 1000));
                }
            }
        }

        // List
        else if (dialog instanceof DialogPickerList) {
            if (propertyName.equals("state")) {
                if (dialog.getState() == DialogBase.States.Saved) {
                    // The chosen item's key is the category id. If the container reports the
                    // categoryId change, propertyChange rebuilds the rows.
                    if (dialog.getSourceView() == _categoryButton)
                        _dateContainer.setCategoryId(((DialogPickerList) dialog).getItem().getKey());
                }
            }
        }
    }

    ////////////////////////////////////////////
    //  ObservableCollection implementation   //
    ////////////////////////////////////////////

    public void observableCollectionDidAddObject(ObservableCollection<ContainerListItemBase> observableCollection, ContainerListItemBase containerListItemBase) {
        // Any change to the reminders list refreshes the count text and the button and checkbox
        // state.
        this.updateState();
    }

    public void observableCollectionDidAddObjects(ObservableCollection<ContainerListItemBase> observableCollection, Collection<? extends ContainerListItemBase> collection) {
        this.updateState();
    }

    public void observableCollectionDidRemoveObject(ObservableCollection<ContainerListItemBase> observableCollection, ContainerListItemBase containerListItemBase) {
        this.updateState();
    }

    public void observableCollectionDidReplaceObjects(ObservableCollection<ContainerListItemBase> observableCollection, Collection<? extends ContainerListItemBase> collection, Collection<? extends ContainerListItemBase> collection2) {
        this.updateState();
    }

    public void observableCollectionDidClear(ObservableCollection<ContainerListItemBase> observableCollection) {
        this.updateState();
    }

    /*
    ** PropertyChangeListener
    */

    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);

        // Date container
        if (event.getSource() == _dateContainer) {
            // A new category can change the row count, so the rows are rebuilt rather than just
            // refreshed.
            if (event.getPropertyName().equals("categoryId")) {
                this.updateLayout();
            } else if (event.getPropertyName().equals("name")
                    || event.getPropertyName().equals("startsOn")
                    || event.getPropertyName().equals("endsOn"))
                this.updateState();
        }

        // Reminders
        else if (event.getSource() == _dateContainer.getReminders() && event.getPropertyName().equals("isEnabled")) {
            // Keeps the checkbox in step when the reminders' isEnabled changes elsewhere.
            this.updateState();
        }
    }

    ////////////////////////////////////////////
    //  OnCheckedChangeListener implementation //
    ////////////////////////////////////////////

    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Reminders checkbox
        if (compoundButton == _remindersCheckBox)
            _dateContainer.getReminders().setIsEnabled(isChecked);
    }
}
