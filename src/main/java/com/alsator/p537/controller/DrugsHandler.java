/*
 * Keeps a local table of drugs in step with the containers the UI opens. When a drugs list, a
 * single drug, a non-takings form or a drug's reminders list is pushed onto the model's
 * opened-container stack, the handler loads rows and attaches relay commands and property
 * listeners, and popping detaches them. Commands come back through relayCommandCanExecute and
 * relayCommandExecute, which add, select, save, delete or close drugs by pushing and popping that
 * same stack. Each drug is keyed by its creation time in seconds, and that key also ties it to its
 * reminder rows. Edits to a drug clear its reminders, which propertyChange builds again from the
 * drug's interval.
 */
package com.alsator.p537.controller;

import android.content.ContentValues;

import com.dorviza.cedapp.R;
import com.alsator.p537.commands.RelayCommand;
import com.alsator.p537.globals.Globals;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerDrug;
import com.alsator.p537.valueObjects.ContainerDrugs;
import com.alsator.p537.valueObjects.ContainerListItemBase;
import com.alsator.p537.valueObjects.ContainerNonTakings;
import com.alsator.p537.valueObjects.ContainerReminder;
import com.alsator.p537.valueObjects.ContainerReminders;
import com.alsator.p537.valueObjects.DialogImage;
import com.alsator.p537.valueObjects.ObservableStack;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Date;

public class DrugsHandler extends RemindersBaseHandler
{
	private static final String TableNameDrugs = "Drugs";
			
	/**
	 * Registering with the opened-container stack is what routes pushes and pops to this handler,
	 * and dispose must remove it again.
	 */
	public DrugsHandler()
	{
		_model.getOpenedContainers().addListener(this);
	}
	
	@Override
	public void dispose()
	{
		_model.getOpenedContainers().removeListener(this);

		super.dispose();
	}

	@Override
	protected String getLoadRemindersWhere(ContainerReminders reminders)
	{
		// The drug's date key is used as the drugId of its reminder rows, so this filter matches
		// every reminder of one drug. The source must be a ContainerDrug or the cast fails.
		ContainerDrug	drug = (ContainerDrug)reminders.getSource();
		return("drugId=" + drug.getDate());
	}

	private void loadDrugs(ContainerDrugs drugs)
	{
		// Only the date keys are read here, and loadDrug runs one more select per key to fill in
		// the rest, so n drugs cost n + 1 queries.
		ArrayList<ContentValues>		allValues = _database.select(TableNameDrugs, new String[] {"date"});
		ArrayList<ContainerListItemBase>	items = new ArrayList<ContainerListItemBase>();
		
		for (ContentValues values : allValues)
		{
			ContainerDrug	drug = new ContainerDrug();
			items.add(drug);
			drug.setDate(values.getAsInteger("date"));
			drug.setList(drugs);
			
			loadDrug(drug);
		}
		
		// Items are collected in a local list and swapped in with one replace, so observers of the
		// list see a single change instead of one per drug.
		drugs.getItems().replace(items);
	}

	private void loadDrug(ContainerDrug drug)
	{
		// When no row matches, the drug keeps only its date, as a drug just made by the add
		// command does.
		ArrayList<ContentValues>	allValues = _database.select(TableNameDrugs, "date=" + drug.getDate());
		
		if (allValues.size() > 0)
		{
			ContentValues	values = allValues.get(0);
			
			drug.setName(values.getAsString("name"));
			drug.setCompany(values.getAsString("company"));
			drug.setDosage(values.getAsString("dosage"));
			drug.setStartsOn(values.getAsInteger("startsOn"));
			drug.setEndsOn(values.getAsInteger("endsOn"));
			drug.setInterval(values.getAsInteger("interval"));
			drug.setSavedOn(values.getAsInteger("savedOn"));
			
			loadReminders(drug.getReminders());
		}
	}

	private void saveDrug(ContainerDrug drug)
	{
		// Stamps the save time in whole seconds. A positive savedOn is what enables the delete
		// command later.
		drug.setSavedOn((int)(new Date().getTime() / 1000));
		
		ContentValues	values = new ContentValues();
		
		values.put("date", drug.getDate());
		values.put("name", drug.getName());
		
		// A start of zero or less means no start date, so the column is left out of the row
		// instead of being stored.
		if (drug.getStartsOn() > 0)
		{
			values.put("startsOn", drug.getStartsOn());
		}
		
		if (drug.getEndsOn() > 0)
		{
			values.put("endsOn", drug.getEndsOn());
		}
		
		// An empty or null company or dosage is left out in the same way.
		if (drug.getCompany() != null && drug.getCompany().length() > 0)
		{
			values.put("company", drug.getCompany());
		}
		
		if (drug.getDosage() != null && drug.getDosage().length() > 0)
		{
			values.put("dosage", drug.getDosage());
		}

		values.put("savedOn", drug.getSavedOn());
		values.put("interval", drug.getInterval());
		
		// The drug row and all of its reminders are written in a single transaction. Stored
		// reminders that an edit has dropped from the list go here, not at the edit.
		_database.beginTransaction();
		_database.save(TableNameDrugs, values, "date=" + drug.getDate());
		_database.remove(TableNameReminders, getLoadRemindersWhere(drug.getReminders()));
		
		// After the bulk removal above, every reminder still in the list is written back, so the
		// stored set ends up matching the list.
		for (ContainerListItemBase reminder : drug.getReminders().getItems())
		{
			saveReminder((ContainerReminder)reminder);
		}
		
		_database.endTransaction();
	}

	private void deleteDrug(ContainerDrug drug)
	{
		_database.remove(TableNameDrugs, "date=" + drug.getDate());
		// Also the stored reminders that an edit has dropped from the list.
		_database.remove(TableNameReminders, getLoadRemindersWhere(drug.getReminders()));

		// deleteReminder is still called for each reminder in the list after the bulk removal
		// above.
		for (ContainerListItemBase reminder : drug.getReminders().getItems())
		{
			deleteReminder((ContainerReminder)reminder);
		}		
	}

	private void initializeDrugs(ContainerDrugs drugs)
	{
		// Disposing first lets this run again on a list that is already set up, as happens when
		// stackDidPopObject replays the push for the new top, without leaving the earlier commands
		// live.
		disposeDrugs(drugs);
		loadDrugs(drugs);

		// Both commands target this handler, and relayCommandCanExecute tells them apart by
		// comparing identity with the list's getters.
		drugs.setAddCommand(new RelayCommand(drugs, this));
		drugs.setSelectCommand(new RelayCommand(drugs, this));
	}

	private void disposeDrugs(ContainerDrugs drugs)
	{
		if (drugs.getAddCommand() != null)
		{
			drugs.getAddCommand().dispose();
		}
		
		if (drugs.getSelectCommand() != null)
		{
			drugs.getSelectCommand().dispose();
		}
	}
	
	private void initializeDrug(ContainerDrug drug)
	{
		// Removing the listeners before adding them again stops a drug that is set up a second
		// time from notifying this handler twice per change.
		disposeDrug(drug);
		loadDrug(drug);
		
		drug.setSaveCommand(new RelayCommand(drug, this));
		drug.setCancelCommand(new RelayCommand(drug, this));
		drug.setDeleteCommand(new RelayCommand(drug, this));
		
		// Listening to both the drug and its reminders feeds propertyChange, which handles edits
		// and builds reminders.
		drug.getReminders().addPropertyChangeListener(this);
		drug.addPropertyChangeListener(this);
	}
	
	private void disposeDrug(ContainerDrug drug)
	{
		drug.removePropertyChangeListener(this);
		drug.getReminders().removePropertyChangeListener(this);
		
		if (drug.getSaveCommand() != null)
		{
			drug.getSaveCommand().dispose();
		}
		
		if (drug.getCancelCommand() != null)
		{
			drug.getCancelCommand().dispose();
		}
		
		if (drug.getDeleteCommand() != null)
		{
			drug.getDeleteCommand().dispose();
		}
	}

	private void initializeNonTakings(ContainerNonTakings nonTakings)
	{
		// This list is loaded only to collect names, and no commands or listeners are attached to
		// it.
		ContainerDrugs	drugs = new ContainerDrugs();
		this.loadDrugs(drugs);
		
		ArrayList<String>	drugNames = new ArrayList<String>();
		
		for (ContainerListItemBase drug : drugs.getItems())
		{
			drugNames.add(((ContainerDrug)drug).getName());
		}

		// Gives one name per stored drug, in the order select returned the rows.
		nonTakings.setAvailableDrugs(drugNames.toArray(new String[0]));
	}

	private void disposeNonTakings(ContainerNonTakings nonTakings)
	{
	}

	private void initializeReminders(ContainerReminders reminders)
	{
		// Only reminder lists owned by a drug are loaded here, and any other kind is left alone.
		if (reminders.getSource() instanceof ContainerDrug)
		{
			loadReminders(reminders);
		}
	}

	@Override
	public boolean relayCommandCanExecute(RelayCommand command, Object parameter)
	{
		boolean	retVal = false;
		
		if (command.getObject() instanceof ContainerDrugs)
		{
			ContainerDrugs drugs = (ContainerDrugs)command.getObject();
			
			if (command == drugs.getAddCommand() || command == drugs.getSelectCommand())
			{
				retVal = true;
			}
		}
		else if (command.getObject() instanceof ContainerDrug)
		{
			ContainerDrug drug = (ContainerDrug)command.getObject();
			
			if (command == drug.getSaveCommand())
			{
				// Save stays disabled until a name is entered, and propertyChange refreshes this
				// state whenever the name changes.
				retVal = (drug.getName() != null && drug.getName().length() > 0);
			}
			else if (command == drug.getDeleteCommand())
			{
				// Delete is offered only for a drug whose savedOn is positive, meaning saveDrug
				// has stamped it or it was loaded with that value.
				retVal = (drug.getSavedOn() > 0);
			}
			else if (command == drug.getCancelCommand())
			{
				retVal = true;
			}
		}

		return(retVal);
	}

	@Override
	public void relayCommandExecute(RelayCommand command, Object parameter)
	{
		if (command.getObject() instanceof ContainerDrugs)
		{
			ContainerDrugs drugs = (ContainerDrugs)command.getObject();
			ContainerDrug	drug = null;
			
			if (command == drugs.getAddCommand())
			{
				drug = new ContainerDrug();
				// A new drug's key is the current time in seconds, and nothing is written until it
				// is saved.
				drug.setDate((int)(new Date().getTime() / 1000));
			}
			else if (command == drugs.getSelectCommand())
			{
				// Select expects the chosen ContainerDrug as the command parameter.
				drug = (ContainerDrug)parameter;
			}

			// Pushing the drug reaches stackDidPushObject, which loads it and attaches its
			// commands and listeners.
			_model.getOpenedContainers().push(drug);
		}
		else if (command.getObject() instanceof ContainerDrug)
		{
			ContainerDrug drug = (ContainerDrug)command.getObject();
			
			if (command == drug.getSaveCommand())
			{
				// The drug stays open after saving, and only a confirmation dialog is shown.
				this.saveDrug(drug);
				DialogImage	dialog = new DialogImage();
				dialog.setImageRes(R.drawable.infosave);
				dialog.setAutoHideDuration(Globals.dialogDefaultDisplayDuration());
				_model.setVisibleDialog(dialog);
			}
			else if (command == drug.getDeleteCommand())
			{
				this.deleteDrug(drug);
				// Popping closes the drug, and stackDidPopObject then disposes it.
				_model.getOpenedContainers().pop();
			}
			else if (command == drug.getCancelCommand())
			{
				_model.getOpenedContainers().pop();
			}
		}
	}
	
	@Override
	public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase object)
	{
		super.stackDidPushObject(stack, object);
		
		if (object instanceof ContainerDrugs)
		{
			this.initializeDrugs((ContainerDrugs)object);
		}
		else if (object instanceof ContainerDrug)
		{
			this.initializeDrug((ContainerDrug)object);
		}
		else if (object instanceof ContainerNonTakings)
		{
			this.initializeNonTakings((ContainerNonTakings)object);
		}
		else if (object instanceof ContainerReminders)
		{
			initializeReminders((ContainerReminders)object);
		}
	}

	@Override
	public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase object)
	{
		super.stackDidPopObject(stack, object);
		
		if (object instanceof ContainerDrugs)
		{
			this.disposeDrugs((ContainerDrugs)object);
		}
		else if (object instanceof ContainerDrug)
		{
			this.disposeDrug((ContainerDrug)object);
		}
		else if (object instanceof ContainerNonTakings)
		{
			this.disposeNonTakings((ContainerNonTakings)object);
		}

		// When the new top is not a drug, its push handling runs again, so closing a drug, for
		// example, reloads the drugs list and picks up a drug that was just saved or deleted.
		if (!(stack.peek() instanceof ContainerDrug))
		{
			this.stackDidPushObject(stack, stack.peek());
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		super.propertyChange(event);
		
		if (event.getSource() instanceof ContainerDrug)
		{
			ContainerDrug	drug = (ContainerDrug)event.getSource();
			
			// Any change to the schedule, name or dosage drops the reminders from the list and
			// switches reminders off, so they must be generated again. The stored ones stay until
			// the drug is saved or its reminders are generated again, so cancel keeps them.
			if	(
					event.getPropertyName().equals("name") || event.getPropertyName().equals("startsOn") ||
					event.getPropertyName().equals("interval") || event.getPropertyName().equals("endsOn") ||
					event.getPropertyName().equals("dosage")
				)
			{
				drug.getReminders().getItems().clear();
				drug.getReminders().setIsEnabled(false);
			}

			// A start after the end is not kept: the date that was not just edited is cleared. For
			// example, with endsOn 100, a new startsOn 200 resets endsOn to 0, while a new endsOn
			// 50 against startsOn 100 resets startsOn to 0.
			if (event.getPropertyName().equals("startsOn") || event.getPropertyName().equals("endsOn"))
			{
				if (drug.getStartsOn() > 0 && drug.getEndsOn() > 0 && drug.getStartsOn() > drug.getEndsOn())
				{
					if (event.getPropertyName().equals("startsOn"))
					{
						drug.setEndsOn(0);
					}
					else
					{
						drug.setStartsOn(0);
					}
				}
			}
			else if (event.getPropertyName().equals("name"))
			{
				((RelayCommand)drug.getSaveCommand()).triggerCanExecuteChanged();
			}
		}
		else if (event.getSource() instanceof ContainerReminders)
		{
			ContainerReminders	reminders = (ContainerReminders)event.getSource();
			
			// Reminders are built only when they are switched on while the list is empty, which is
			// the state the edit branch above leaves behind.
			if (reminders.getIsEnabled() && reminders.getItems().size() <= 0)
			{
				int	interval;
				int	count = 1;
				
				// The drug must be the top of the opened stack at this point, because the top is
				// cast to ContainerDrug.
				ContainerDrug	drug = (ContainerDrug)_model.getOpenedContainers().peek();
				_database.remove(TableNameReminders, getLoadRemindersWhere(reminders));
				// Pushing the reminders list reaches stackDidPushObject, which loads this drug's
				// reminders after the removal on the line above.
				_model.getOpenedContainers().push(reminders);
				
				// The listener is detached while isEnabled is set again, so this handler does not
				// react to its own change.
				reminders.removePropertyChangeListener(this);
				reminders.setIsEnabled(true);
				reminders.addPropertyChangeListener(this);
				
				interval = drug.getInterval();
				
				// An interval of several times per day becomes count reminders that each repeat
				// daily. Any other interval keeps a count of 1 and its own repeat.
				switch (drug.getInterval())
				{
				case ContainerReminder.RepeatDaily4:
					count = 4; /* Four times per day */
					interval = ContainerReminder.RepeatDaily1;
					break;

				case ContainerReminder.RepeatDaily3:
					count = 3; /* Three times per day */
					interval = ContainerReminder.RepeatDaily1;
					break;
					
				case ContainerReminder.RepeatDaily2:
					count = 2; /* Twice per day */
					interval = ContainerReminder.RepeatDaily1;
					break;
					
				case ContainerReminder.RepeatDaily1:
					count = 1; /* Once per day */
					break;
				}

				int	startsOn = drug.getStartsOn();
				// Reminder dates are consecutive seconds ending at the current time, so each
				// reminder gets its own key; with a count of 3 they are now-2, now-1 and now.
				int	date = ((int)(new Date().getTime() / 1000)) - (count - 1);
				
				for (int i = 0; i < count; i += 1)
				{
					float	hour = 0;

					// Hours of the day per slot are 6 and 18 for twice daily, 6, 14 and 22 for
					// three times daily, and 6, 11, 16 and 21 for four times daily.
					switch (i)
					{
					case 0:
						hour = 6;
						break;
					case 1:
						hour = drug.getInterval() == ContainerReminder.RepeatDaily2 ? 18 : drug.getInterval() == ContainerReminder.RepeatDaily3 ? 14 : 11;
						break;
					case 2:
						hour = drug.getInterval() == ContainerReminder.RepeatDaily3 ? 22 : 16;
						break;
					case 3:
						hour = 21;
						break;
					}
					
					/* Create a reminder */
					ContainerReminder	reminder = new ContainerReminder();
					
					reminder.setList(drug.getReminders());
					reminder.setDate(date + i);
					// The reminder's name is the drug name and the dosage joined by a space.
					reminder.setName(String.format("%s %s", drug.getName(), drug.getDosage()));
					reminder.setRepeat(interval);
					// The hour becomes an offset in seconds from the drug's start. For example,
					// the second slot of a three-times-daily drug starts at startsOn + 50400,
					// which is 14 * 3600.
					reminder.setStartsOn(startsOn + (int)(hour * 60.0f * 60.0f));
					reminder.setEndsOn(drug.getEndsOn());
					
					reminders.getItems().add(reminder);
				}
			}
		}
	}
}
