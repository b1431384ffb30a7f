/*
 * Edits a single drug entry as a seven-row input table. The rows are name, company and dosage text
 * fields, followed by picker buttons for interval, start date and end date, and a reminders row
 * that holds both a button and a checkbox. Start and end dates are stored as whole seconds, with 0
 * meaning unset; the date pickers work in milliseconds, so values are converted on the way into
 * and out of a dialog. updateState rebuilds every displayed value from the container. It runs
 * after date, interval or reminder-enabled changes, and after any change to the reminder list,
 * which the template observes only between templateWillAppear and templateWillDisappear.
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
import com.alsator.p537.valueObjects.ContainerDrug;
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

public class ContainerDrugTemplate extends ContainerTableInputBaseTemplate implements DialogBase.IDialogBaseListener, CompoundButton.OnCheckedChangeListener, ObservableCollection.IObservableCollectionListener<ContainerListItemBase> {

	/**
	 * The same container object the base receives, cast so the drug-specific getters and setters
	 * can be used.
	 */
	ContainerDrug _drugContainer;
	
	private EditText _drugTextField;
	private EditText _companyTextField;
	private EditText _dosageTextField;
	private TextView _startsOnButton;
	private TextView _endsOnButton;
	private TextView _intervalButton;
	private TextView _remindersButton;
	private CheckBox _remindersCheckBox;
	
	/**
	 * Both commands are created in the constructor and disposed in dispose.
	 */
	private ICommand _dialogCommand;
	private ICommand _selectCommand;
	
	/**
	 * Used only to display dates; it is never used for parsing.
	 */
	private SimpleDateFormat _dateFormatter;
	
	/**
	 * Fixed picker items, one per ContainerDrug interval constant, with the constant as key and a
	 * localized label as value.
	 */
	private List<DialogPickerListItem> _intervalItems;
	/**
	 * The item matching the container's current interval, as of the last updateState; it is null
	 * when no item matches.
	 */
	private DialogPickerListItem _intervalItem;
	
	public ContainerDrugTemplate(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public ContainerDrugTemplate(ContainerBase container, Context context, AttributeSet attrs){
		super(container, context, attrs);
		
		_drugContainer = (ContainerDrug)container;
		
		_dialogCommand = new DialogCommand();
		_selectCommand = new ContainerSelectCommand();
		
		// Formats a date as day, month and four-digit year separated by dots.
		_dateFormatter = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
		
		// intervals in seconds
		_intervalItems = new ArrayList<DialogPickerListItem>();
		// Each label is looked up by resource name in createIntervalItem, so every constant listed
		// here needs a matching string resource.
		_intervalItems.add(createIntervalItem(ContainerDrug.IntervalDays56));
		_intervalItems.add(createIntervalItem(ContainerDrug.IntervalDays42));
		_intervalItems.add(createIntervalItem(ContainerDrug.IntervalDays28));
		_intervalItems.add(createIntervalItem(ContainerDrug.IntervalDays21));
		_intervalItems.add(createIntervalItem(ContainerDrug.IntervalDays14));
		_intervalItems.add(createIntervalItem(ContainerDrug.IntervalDays13));
		_intervalItems.add(createIntervalItem(ContainerDrug.IntervalDays12));
		_intervalItems.add(createIntervalItem(ContainerDrug.IntervalDays11));
		_intervalItems.add(createIntervalItem(ContainerDrug.IntervalDays10));
		_intervalItems.add(createIntervalItem(ContainerDrug.IntervalDays9));
		_intervalItems.add(createIntervalItem(ContainerDrug.IntervalDays8));
		_intervalItems.add(createIntervalItem(ContainerDrug.IntervalDays7));
		_intervalItems.add(createIntervalItem(ContainerDrug.IntervalDays6));
		_intervalItems.add(createIntervalItem(ContainerDrug.IntervalDays5));
		_intervalItems.add(createIntervalItem(ContainerDrug.IntervalDays4));
		_intervalItems.add(createIntervalItem(ContainerDrug.IntervalDays3));
		_intervalItems.add(createIntervalItem(ContainerDrug.IntervalDays2));
		_intervalItems.add(createIntervalItem(ContainerDrug.IntervalDaily1));
		_intervalItems.add(createIntervalItem(ContainerDrug.IntervalDaily2));
		_intervalItems.add(createIntervalItem(ContainerDrug.IntervalDaily3));
		_intervalItems.add(createIntervalItem(ContainerDrug.IntervalDaily4));
		
		// The formatter and interval list are set up first, so they are ready when the view is
		// built.
		loadView();
		viewDidLoad();
	}
	
	@Override
	public void dispose(){
		// The template's own commands are released before the base dispose runs.
		_dialogCommand.dispose();
		_selectCommand.dispose();
		
		super.dispose();
	}
	
	@Override
	protected void updateState(){
		super.updateState();
		
		// dates
		_startsOnButton.setText(_drugContainer.getStartsOn() == 0 ? "" : _dateFormatter.format(new Date((long)_drugContainer.getStartsOn() * 1000)));
		_endsOnButton.setText(_drugContainer.getEndsOn() == 0 ? "" : _dateFormatter.format(new Date((long)_drugContainer.getEndsOn() * 1000)));
		
		// interval
		_intervalItem = getSelectedIntervalItem();
		_intervalButton.setText(_intervalItem == null ? "" : _intervalItem.getValue());
		
		// reminders
		int localizationKey;
		// Picks the string by reminder count (0, 1, or more), and the count is also passed as the
		// format argument. For example, 3 reminders uses RemindersCountMultiple with 3.
		switch (_drugContainer.getReminders().getItems().size()){
			case 0:
				localizationKey = R.string.RemindersCount0;
				break;
			case 1:
				localizationKey = R.string.RemindersCount1;
				break;
			default:
				localizationKey = R.string.RemindersCountMultiple;
				break;
		}
		_remindersButton.setText(String.format(getContext().getString(localizationKey), _drugContainer.getReminders().getItems().size()));
		// The reminders button opens the reminder list, so it is enabled only when the command
		// accepts that list and the list is not empty.
		_remindersButton.setEnabled(_selectCommand.canExecute(_drugContainer.getReminders()) && _drugContainer.getReminders().getItems().size() > 0);
		// The listener is detached while the checkbox is set from the model, so the programmatic
		// setChecked does not call onCheckedChanged and write the same value back. It is
		// reattached afterwards.
		_remindersCheckBox.setOnCheckedChangeListener(null);
		// Reminders can be toggled only when the name is non-null, the start date is set and an
		// interval is chosen. An empty name still counts as set.
		_remindersCheckBox.setEnabled(_drugContainer.getName() != null && _drugContainer.getStartsOn() > 0 && _drugContainer.getInterval() != 0);
		_remindersCheckBox.setChecked(_drugContainer.getReminders().getIsEnabled());
		_remindersCheckBox.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onClick(View view){
		// The base handling runs first for every tapped view; the template's own handling follows.
		super.onClick(view);
		
		if (view == _startsOnButton || view == _endsOnButton){
			// Stored seconds become milliseconds, using 1000L so the multiplication is done in
			// long. An unset date of 0 gives 0 ms.
			long date = (view == _startsOnButton ? _drugContainer.getStartsOn() : _drugContainer.getEndsOn()) * 1000L;
			String title = view == _startsOnButton ? getContext().getString(R.string.DrugsStartsOnPickerTitle) : getContext().getString(R.string.DrugsEndsOnPickerTitle);
			
			DialogPickerDate dialog = new DialogPickerDate(date);
			if (_dialogCommand.canExecute(dialog)){
				dialog.setTitle(title);
				// Delete is offered only when a date already exists.
				dialog.setIsDeletable(date > 0);
				dialog.setSourceView(view);
				dialog.setListener(this);
				dialog.setType(DialogPickerDate.DialogPickerDateTypes.DialogPickerDateTypeDays);
				_dialogCommand.execute(dialog);
			}
		}else if (view == _intervalButton){
			DialogPickerList dialog = new DialogPickerList(_intervalItems, getSelectedIntervalItem());
			if (_dialogCommand.canExecute(dialog)){
				dialog.setTitle(getContext().getString(R.string.DrugsIntervalPickerTitle));
				// This replaces the item passed to the constructor. When no interval is selected,
				// the picker starts on the last list item, IntervalDaily4, instead of an empty
				// choice.
				dialog.setItem(_intervalItem != null ? getSelectedIntervalItem() : _intervalItems.get(_intervalItems.size() - 1));
				// A key of 0 is the "no interval" value written on delete, so delete is offered
				// only for a real interval.
				dialog.setIsDeletable(dialog.getItem() != null && dialog.getItem().getKey() != 0);
				dialog.setSourceView(view);
				dialog.setListener(this);
				_dialogCommand.execute(dialog);
			}
		}else if (view == _remindersButton)
			_selectCommand.execute(_drugContainer.getReminders());
	}

	private DialogPickerListItem createIntervalItem(int interval){
		// Locale.US makes %d produce ASCII digits whatever the device locale. A key n yields the
		// resource name "DrugsInterval" followed by n.
		String localizationKey = String.format(Locale.US, "DrugsInterval%d", interval);
		DialogPickerListItem item = new DialogPickerListItem();
		item.setKey(interval);
		// If no string with that name exists, getIdentifier returns 0 and getString throws
		// Resources.NotFoundException.
		item.setValue(getContext().getString(getContext().getResources().getIdentifier(localizationKey, "string", getContext().getPackageName())));
		return item;
	}
	
	private DialogPickerListItem getSelectedIntervalItem(){
		// This is a linear scan over the fixed list. It returns null when the container's
		// interval, including 0, matches no item.
		for (DialogPickerListItem item : _intervalItems){
			if (item.getKey() == _drugContainer.getInterval())
				return item;
		}
		return null;
	}
	
	@Override
	public void templateWillAppear(){
		super.templateWillAppear();
		
		// These registrations are balanced by the removals in templateWillDisappear. While the
		// template is hidden, it receives no reminder or list events.
		_drugContainer.getReminders().addPropertyChangeListener(this);
		_drugContainer.getReminders().getItems().addListener(this);

		_remindersCheckBox.setOnCheckedChangeListener(this);
	}

	@Override
	public void templateWillDisappear(){
		super.templateWillDisappear();
		
		_drugContainer.getReminders().removePropertyChangeListener(this);
		_drugContainer.getReminders().getItems().removeListener(this);

		_remindersCheckBox.setOnCheckedChangeListener(null);
	}
	
	@Override
	public int getRowCount(){
		// This count must match the cases 0 to 6 in getTitleForRow and addContentToView. Any other
		// row gets a null title and no content.
		return 7;
	}
	
	@Override
	public String getTitleForRow(int row){
		String result = null;
		
		switch (row){
			case 0:
				result = getContext().getString(R.string.DrugsDrug);
				break;
			case 1:
				result = getContext().getString(R.string.DrugsCompany);
				break;
			case 2:
				result = getContext().getString(R.string.DrugsDosage);
				break;
			case 3:
				result = getContext().getString(R.string.DrugsInterval);
				break;
			case 4:
				result = getContext().getString(R.string.DrugsStartsOn);
				break;
			case 5:
				result = getContext().getString(R.string.DrugsEndsOn);
				break;
			case 6:
				result = getContext().getString(R.string.RemindersReminder);
				break;
		}
		
		return result;
	}
	
	@Override
	public void addContentToView(ViewGroup view, int row){
		switch (row){
			case 0:
				_drugTextField = addTextField(_drugContainer.getName(), view);
				break;
			case 1:
				_companyTextField = addTextField(_drugContainer.getCompany(), view);
				break;
			case 2:
				_dosageTextField = addTextField(_drugContainer.getDosage(), view);
				break;
			case 3:
				_intervalButton = addPickerButton(view);
				break;
			case 4:
				_startsOnButton = addPickerButton(view);
				break;
			case 5:
				_endsOnButton = addPickerButton(view);
				break;
			case 6:
				_remindersButton = addPickerButton(view);
				
				// The checkbox shares row 6 with the reminders button and sits at the right edge,
				// centred vertically and inset by the small margin.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				layoutParams.rightMargin = Styles.marginSmall();
				
				_remindersCheckBox = new CheckBox(getContext());
				view.addView(_remindersCheckBox, layoutParams);
				break;
		}
	}
	
	@Override
	public void afterTextChanged(Editable editable){
		// _currentTextField, which is inherited, identifies the field being edited, so each change
		// is written to the matching drug property. Text from any other field is ignored.
		if (_currentTextField == _drugTextField)
			_drugContainer.setName(editable.toString());
		else if (_currentTextField == _companyTextField)
			_drugContainer.setCompany(editable.toString());
		else if (_currentTextField == _dosageTextField)
			_drugContainer.setDosage(editable.toString());
	}

	@Override
	public void dialogDidUpdateProperty(DialogBase dialog, String propertyName){
		if (dialog instanceof DialogPickerDate){
			if (propertyName.equals("state")){
				// The dialog's source view tells start from end; any source other than the start
				// button is treated as the end date. Deleted writes 0, which means unset.
				if (dialog.getState() == DialogBase.States.Deleted){
					if (dialog.getSourceView() == _startsOnButton)
						_drugContainer.setStartsOn(0);
					else
						_drugContainer.setEndsOn(0);
				}else if (dialog.getState() == DialogBase.States.Saved){
					if (dialog.getSourceView() == _startsOnButton)
						_drugContainer.setStartsOn((int)(((DialogPickerDate)dialog).getDate() / 1000));
					else
						_drugContainer.setEndsOn((int)(((DialogPickerDate)dialog).getDate() / 1000));
				}
			}
		}else if (dialog instanceof DialogPickerList){
			if (propertyName.equals("state")){
				if (dialog.getState() == DialogBase.States.Deleted){
					if (dialog.getSourceView() == _intervalButton)
						_drugContainer.setInterval(0);
				}else if (dialog.getState() == DialogBase.States.Saved){
					if (dialog.getSourceView() == _intervalButton)
						_drugContainer.setInterval(((DialogPickerList)dialog).getItem().getKey());
				}
			}
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event){
		super.propertyChange(event);
		
		// Only start, end and interval changes on the drug, and isEnabled on its reminders,
		// trigger a refresh. Other property changes are left to the base.
		if (event.getSource() == _drugContainer){
			if (event.getPropertyName().equals("startsOn") || event.getPropertyName().equals("endsOn") || event.getPropertyName().equals("interval"))
				updateState();
		}else if (event.getSource() == _drugContainer.getReminders()){
			if (event.getPropertyName().equals("isEnabled"))
				updateState();
		}
	}

	@Override
	public void observableCollectionDidAddObject(ObservableCollection<ContainerListItemBase> sender, ContainerListItemBase object){
		// Every change to the reminder list, of any kind, refreshes the count text and the enabled
		// state.
		updateState();
	}
	@Override
	public void observableCollectionDidAddObjects(ObservableCollection<ContainerListItemBase> sender, Collection<? extends ContainerListItemBase> objects){
		updateState();
	}
	@Override
	public void observableCollectionDidRemoveObject(ObservableCollection<ContainerListItemBase> sender, ContainerListItemBase object){
		updateState();
	}
	@Override
	public void observableCollectionDidReplaceObjects(ObservableCollection<ContainerListItemBase> sender, Collection<? extends ContainerListItemBase> oldObjects, Collection<? extends ContainerListItemBase> newObjects){
		updateState();
	}
	@Override
	public void observableCollectionDidClear(ObservableCollection<ContainerListItemBase> sender){
		updateState();
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
		// Only user toggles reach this method, because updateState detaches the listener during
		// its own setChecked.
		if (buttonView == _remindersCheckBox)
			_drugContainer.getReminders().setIsEnabled(isChecked);
	}
	
}
