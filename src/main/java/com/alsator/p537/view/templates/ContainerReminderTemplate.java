/*
 * Edits a reminder as a table whose rows are the name, start date and repeat interval, plus an end
 * date row only when a repeat is set. The picker buttons open date or list dialogs through a
 * DialogCommand. Results arrive in dialogDidUpdateProperty, which writes them into the container.
 * The container's change events return through propertyChange, which refreshes button text or
 * rebuilds the layout. Dates are kept on the container as int seconds and are turned into
 * milliseconds for Date and the date dialogs.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorviza.cedapp.R;
import com.alsator.p537.commands.DialogCommand;
import com.alsator.p537.commands.ICommand;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerReminder;
import com.alsator.p537.valueObjects.DialogBase;
import com.alsator.p537.valueObjects.DialogPickerDate;
import com.alsator.p537.valueObjects.DialogPickerList;
import com.alsator.p537.valueObjects.DialogPickerListItem;

import java.beans.PropertyChangeEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ContainerReminderTemplate extends ContainerTableInputBaseTemplate implements DialogBase.IDialogBaseListener
{
	public ContainerReminder _reminderContainer;

	private EditText _nameTextField;
	private TextView _startsOnButton;
	private TextView _repeatButton;
	private TextView _endsOnButton;
	private SimpleDateFormat _dateFormatter;
	private ICommand _dialogCommand;
	private List<DialogPickerListItem> _repeatItems;

	public ContainerReminderTemplate(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ContainerReminderTemplate(ContainerBase container, Context context, AttributeSet attrs)
	{
		super(container, context, attrs);

		// Save reference to container object.
		_reminderContainer = (ContainerReminder) container;

		// Create variables.
		_dialogCommand = new DialogCommand();
		// Fixed German-locale pattern of day.month.year and 24-hour time, used for both date
		// buttons.
		_dateFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY);
		// Repeat intervals in seconds; 0 means no repetition.
		_repeatItems = new ArrayList<>();
		// The list order here is the order shown in the repeat picker, and getSelectedRepeatItem
		// searches it to find the current value.
		_repeatItems.add(createRepeatItem(ContainerReminder.RepeatNone));
		_repeatItems.add(createRepeatItem(ContainerReminder.RepeatDays56));
		_repeatItems.add(createRepeatItem(ContainerReminder.RepeatDays42));
		_repeatItems.add(createRepeatItem(ContainerReminder.RepeatDays28));
		_repeatItems.add(createRepeatItem(ContainerReminder.RepeatDays21));
		_repeatItems.add(createRepeatItem(ContainerReminder.RepeatDays14));
		_repeatItems.add(createRepeatItem(ContainerReminder.RepeatDays13));
		_repeatItems.add(createRepeatItem(ContainerReminder.RepeatDays12));
		_repeatItems.add(createRepeatItem(ContainerReminder.RepeatDays11));
		_repeatItems.add(createRepeatItem(ContainerReminder.RepeatDays10));
		_repeatItems.add(createRepeatItem(ContainerReminder.RepeatDays9));
		_repeatItems.add(createRepeatItem(ContainerReminder.RepeatDays8));
		_repeatItems.add(createRepeatItem(ContainerReminder.RepeatDays7));
		_repeatItems.add(createRepeatItem(ContainerReminder.RepeatDays6));
		_repeatItems.add(createRepeatItem(ContainerReminder.RepeatDays5));
		_repeatItems.add(createRepeatItem(ContainerReminder.RepeatDays4));
		_repeatItems.add(createRepeatItem(ContainerReminder.RepeatDays3));
		_repeatItems.add(createRepeatItem(ContainerReminder.RepeatDays2));
		_repeatItems.add(createRepeatItem(ContainerReminder.RepeatDaily1));
		_repeatItems.add(createRepeatItem(ContainerReminder.RepeatDaily2));
		_repeatItems.add(createRepeatItem(ContainerReminder.RepeatDaily3));
		_repeatItems.add(createRepeatItem(ContainerReminder.RepeatDaily4));

		// Load view template and do initializations on view.
		loadView();
		viewDidLoad();
	}

	@Override
	public void dispose()
	{
		// Releases the dialog command before the base class tears down the rest of the view.
		_dialogCommand.dispose();

		super.dispose();
	}

	@Override
	protected void updateState()
	{
		// A start or end value of 0 means no date and is shown as empty text.
		super.updateState();

		// Update the content of the starts on button.
		_startsOnButton.setText(_reminderContainer.getStartsOn() == 0 ? "" : _dateFormatter.format(new Date(((long) _reminderContainer.getStartsOn()) * 1000)));
		// If button exists on view, then the content of the ends on button.
		if (_endsOnButton != null) {
			// The cast to long happens before multiplying by 1000, because an int of seconds near
			// 2,000,000,000 would overflow as int milliseconds.
			_endsOnButton.setText(_reminderContainer.getEndsOn() == 0 ? "" : _dateFormatter.format(new Date(((long) _reminderContainer.getEndsOn()) * 1000)));
			// The end date can be picked only after a start date is set and while a repeat
			// interval is chosen.
			_endsOnButton.setEnabled(_reminderContainer.getStartsOn() > 0 && _reminderContainer.getRepeat() != 0);
		}
		// Update the content of the repeat button.
		_repeatButton.setText(getSelectedRepeatItem().getValue());
	}

	@Override
	public void onClick(View button)
	{
		super.onClick(button);

		if (button == _startsOnButton || button == _endsOnButton)
		{
			// A value of 0 seconds gives 0 ms, which also makes the end-date dialog non-deletable
			// below.
			long date = ((button == _startsOnButton) ? _reminderContainer.getStartsOn() : _reminderContainer.getEndsOn());
			date *= 1000;
			String title = (button == _startsOnButton) ? getContext().getString(R.string.RemindersStartsOnPickerTitle) : getContext().getString(R.string.RemindersEndsOnPickerTitle);
			DialogPickerDate dialog = new DialogPickerDate(date);

			if (_dialogCommand.canExecute(dialog))
			{
				dialog.setTitle(title);
				dialog.setIsDeletable(button == _endsOnButton && date != 0);
				dialog.setSourceView(button);
				dialog.setListener(this);

				//If the end date button has been clicked set the min date of the date picker.
				if (button == _endsOnButton) {
					// The end date cannot be picked earlier than the start date, given in
					// milliseconds.
					dialog.setMinDate(((long) _reminderContainer.getStartsOn()) * 1000);
				}

				_dialogCommand.execute(dialog);
			}
		}
		else if (button == _repeatButton)
		{
			// The list dialog opens with the current repeat item preselected.
			DialogPickerList dialog = new DialogPickerList(_repeatItems, getSelectedRepeatItem());

			if (_dialogCommand.canExecute(dialog))
			{
				dialog.setTitle(getContext().getString(R.string.RemindersRepeatPickerTitle));
				dialog.setIsDeletable(false);
				dialog.setSourceView(button);
				dialog.setListener(this);

				_dialogCommand.execute(dialog);
			}
		}
	}

	/**
	 * Resolves the label by resource name, so key 0 reads the string named "RemindersRepeat0".
	 * Locale.US keeps the digits ASCII, and a key with no such resource makes getIdentifier return
	 * 0, which getString rejects by throwing.
	 */
	public DialogPickerListItem createRepeatItem(int key)
	{
		DialogPickerListItem item = new DialogPickerListItem();

		item.setKey(key);
		String locKey = String.format(Locale.US, "RemindersRepeat%d", key);
		item.setValue(getContext().getString(getContext().getResources().getIdentifier(locKey, "string", getContext().getPackageName())));

		return item;
	}

	/**
	 * Returns the item whose key equals the container's repeat value, or null when no item
	 * matches.
	 */
	public DialogPickerListItem getSelectedRepeatItem()
	{
		for (DialogPickerListItem item : _repeatItems)
		{
			if (item.getKey() == _reminderContainer.getRepeat())
				return item;
		}

		return null;
	}

	@Override
	public int getRowCount()
	{
		// Rows 0 to 2 always exist, and row 3 (ends on) is added only when repeat is non-zero;
		// this count must agree with getTitleForRow and addContentToView.
		return (_reminderContainer.getRepeat() == 0 ? 3 : 4);
	}

	@Override
	public String getTitleForRow(int row)
	{
		// Rows outside 0 to 3 get a null title.
		String title = null;

		switch (row)
		{
			case 0:
				title = getContext().getString(R.string.RemindersName);
				break;

			case 1:
				title = getContext().getString(R.string.RemindersStartsOn);
				break;

			case 2:
				title = getContext().getString(R.string.RemindersRepeat);
				break;

			case 3:
				title = getContext().getString(R.string.RemindersEndsOn);
				break;
		}

		return title;
	}

	@Override
	public void addContentToView(ViewGroup cellView, int row)
	{
		switch (row)
		{
			case 0:
				_nameTextField = addTextField(_reminderContainer.getName(), cellView);
				break;

			case 1:
				_startsOnButton = addPickerButton(cellView);
				break;

			case 2:
				_repeatButton = addPickerButton(cellView);
				break;

			case 3:
				// Row 3 is built only when the repeat is non-zero, so _endsOnButton can stay null,
				// which updateState checks for.
				_endsOnButton = addPickerButton(cellView);
				break;
		}
	}

	@Override
	public void afterTextChanged(Editable text)
	{
		// Only the name field writes back; _currentTextField is whichever field the base class
		// last tracked as being edited.
		if (_currentTextField == _nameTextField)
			_reminderContainer.setName(text.toString());
	}

	@Override
	public void dialogDidUpdateProperty(DialogBase dialog, String propertyName)
	{
		// Update the container objects when a new date has been choosen.
		if (dialog instanceof DialogPickerDate)
		{
			if (propertyName.equals("state"))
			{
				// A deletion is honored only for the end date, which resets it to 0; the start
				// date cannot be deleted because its dialog is never marked deletable.
				if (dialog.getState() == DialogBase.States.Deleted)
				{
					if (dialog.getSourceView() == _endsOnButton)
						_reminderContainer.setEndsOn(0);
				}
				else if (dialog.getState() == DialogBase.States.Saved)
				{
					// The dialog's milliseconds are divided back into int seconds; any click
					// source other than the start button is treated as the end button.
					if (dialog.getSourceView() == _startsOnButton)
						_reminderContainer.setStartsOn((int) (((DialogPickerDate) dialog).getDate() / 1000));
					else
						_reminderContainer.setEndsOn((int) (((DialogPickerDate) dialog).getDate() / 1000));
				}
			}
		}
		// Update the repeat property from the new chosen list item.
		else if (dialog instanceof DialogPickerList)
		{
			if (propertyName.equals("state"))
			{
				// Saving a repeat key makes the container fire "repeat", which propertyChange
				// turns into a relayout that adds or drops the end date row.
				if (dialog.getState() == DialogBase.States.Saved && dialog.getSourceView() == _repeatButton)
				{
					_reminderContainer.setRepeat(((DialogPickerList) dialog).getItem().getKey());
				}
			}
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		super.propertyChange(event);

		// A repeat change rebuilds the layout because the row count depends on it, while date
		// changes only need the button texts refreshed.
		if (event.getSource() == _reminderContainer)
		{
			// Update the layout if the repeat property has been changed.
			if (event.getPropertyName().equals("repeat"))
				updateLayout();
			else
				if (event.getPropertyName().equals("startsOn") || event.getPropertyName().equals("endsOn"))
					updateState();
		}
	}
}
