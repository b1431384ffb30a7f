/*
 * Drives the date screens: a month calendar, the entries of one day and the editor of one dated
 * entry, each a container pushed onto the model's opened-containers stack. A push creates that
 * container's relay commands, loads it from the Dates table and starts listening to its property
 * changes. A pop disposes it and re-initializes the container that becomes the top, unless that is
 * a date editor. Commands push further containers, or save or delete and pop. Property changes
 * reload lists, keep start and end in order and keep the reminder list in step with the edited
 * date. All times are whole seconds since the epoch.
 */
package com.alsator.p537.controller;

import android.content.ContentValues;

import com.dorviza.cedapp.R;
import com.alsator.p537.commands.RelayCommand;
import com.alsator.p537.globals.Globals;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerCalendar;
import com.alsator.p537.valueObjects.ContainerDate;
import com.alsator.p537.valueObjects.ContainerDates;
import com.alsator.p537.valueObjects.ContainerListItemBase;
import com.alsator.p537.valueObjects.ContainerReminder;
import com.alsator.p537.valueObjects.ContainerReminders;
import com.alsator.p537.valueObjects.DialogImage;
import com.alsator.p537.valueObjects.ObservableStack;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Date;

import org.joda.time.LocalDate;

public class DatesHandler extends RemindersBaseHandler
{
	private static final String TableNameDates = "Dates";
	
	///////////////////////////////////////////////////////////////////////////////////////////
	// constructors & destructor
	///////////////////////////////////////////////////////////////////////////////////////////

	public DatesHandler() {
		// Pushes and pops on this stack drive every initialize and dispose call below, so the
		// handler must stay registered for as long as it is in use.
		_model.getOpenedContainers().addListener(this);
	}
	
	public void dispose() {
		// Unregistering first stops later stack events from reaching a handler that is being torn
		// down.
		_model.getOpenedContainers().removeListener(this);
		super.dispose();
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	// private methods : load and save
	///////////////////////////////////////////////////////////////////////////////////////////

	protected String getLoadRemindersWhere(ContainerReminders containerReminders) {
		// The cast needs the reminders' source to be a ContainerDate; initializeReminders checks
		// this before loading. Reminder rows are keyed by the date's "date" value, which serves as
		// the entry's identifier.
		ContainerDate containerDate = (ContainerDate)containerReminders.getSource();
		
		return "dateId=" + containerDate.getDate();
	}

	private void loadCalendar(ContainerCalendar containerCalendar) {
		ArrayList<ContainerDates> list = new ArrayList<ContainerDates>();
		
		// The stored seconds are turned back into milliseconds as a long, so the multiplication
		// cannot overflow an int.
		LocalDate calendarDate = new LocalDate(containerCalendar.getDate() * 1000L);
		LocalDate date = new LocalDate(calendarDate.getYear(), calendarDate.getMonthOfYear(), 1);
		// Exactly 31 day containers are built from the first of the month, whatever the month's
		// length. For February in a non-leap year, that is February 1 through March 3.
		for (int index = 0; index < 31; index++) {
			ContainerDates containerDates = new ContainerDates();
			containerDates.setCalendar(containerCalendar);
			containerDates.setDate((int)(date.toDate().getTime() / 1000));
			
			list.add(containerDates);

			// Each day runs its own query as it is built, so every day's entries are filled before
			// the array is handed over.
			loadDates(containerDates);
			
			date = date.plusDays(1);
		}
		
		// The calendar receives the finished array in one call, after all days have been loaded.
		containerCalendar.setDays(list.toArray(new ContainerDates[0]));
	}
	
	private void loadDates(ContainerDates containerDates) {
		int dayStart = containerDates.getDate();
		// The day window is [dayStart, dayStart + 86400), counted in seconds.
		int nextDayStart = dayStart + 86400;
		
		// An entry matches a day if it starts before the next day and either has no end but starts
		// inside the day, or ends at or after the day's start. For example, an entry running from
		// March 1 10:00 to March 3 00:00 appears on March 1, 2 and 3. Only the key column is read
		// here, and loadDate fetches the full row.
		ArrayList<ContentValues> values = _database.select(
			TableNameDates,
			String.format(
				"startsOn < %d AND (endsOn IS NULL AND startsOn >= %d OR endsOn >= %d)",
				nextDayStart,
				dayStart,
				dayStart
				),
			new String [] { "date" });

		ArrayList<ContainerListItemBase> list = new ArrayList<ContainerListItemBase>();
		for (ContentValues value : values) {
			ContainerDate containerDate = new ContainerDate();
			
			containerDate.setDate(value.getAsInteger("date"));
			
			loadDate(containerDate);
			
			list.add(containerDate);
		}
		
		// The day's whole item list is swapped for the freshly loaded one, not merged with it.
		containerDates.getItems().replace(list);
	}

	private void loadDate(ContainerDate containerDate) {
		// A new entry has no row yet. Its fields then keep whatever was set on it, but its
		// reminders are still loaded by key.
		ArrayList<ContentValues> values = _database.select(TableNameDates, "date=" + containerDate.getDate());
		if (values.size() > 0) {
			ContentValues value = values.get(0);
			
			containerDate.setName(value.getAsString("name"));
			containerDate.setStartsOn(value.getAsInteger("startsOn"));
			containerDate.setEndsOn(value.getAsInteger("endsOn"));
			containerDate.setCategoryId(value.getAsInteger("categoryId"));
			containerDate.setSavedOn(value.getAsInteger("savedOn"));
		}
		
		loadReminders(containerDate.getReminders());
	}

	private void saveDate(ContainerDate containerDate) {
		// set saved on
		containerDate.setSavedOn((int)(new Date().getTime() / 1000));
		
		// save
		ContentValues value = new ContentValues();
		value.put("date", containerDate.getDate());
		value.put("startsOn", containerDate.getStartsOn());
		// An end of 0 means no end. The column is written as NULL, so the row matches the
		// open-ended branch in loadDates, also when an end stored before has been cleared.
		if (containerDate.getEndsOn() > 0) {
			value.put("endsOn", containerDate.getEndsOn());
		}
		else {
			value.putNull("endsOn");
		}
		value.put("categoryId", containerDate.getCategoryId());
		value.put("name", containerDate.getName());
		value.put("savedOn", containerDate.getSavedOn());
		
		// The row is written under its key, so saving the same entry again targets the same row.
		_database.save(TableNameDates, value, "date=" + containerDate.getDate());
		
		// save reminders; stored ones that an edit has dropped from the list go here
		_database.remove(TableNameReminders, getLoadRemindersWhere(containerDate.getReminders()));
		for (ContainerListItemBase item : containerDate.getReminders().getItems()) {
			saveReminder((ContainerReminder)item);
		}
	}

	private void deleteDate(ContainerDate containerDate) {
		// delete
		_database.remove(TableNameDates, "date=" + containerDate.getDate());
		
		// delete reminders, also the stored ones an edit has dropped from the list
		_database.remove(TableNameReminders, getLoadRemindersWhere(containerDate.getReminders()));
		for (ContainerListItemBase item : containerDate.getReminders().getItems()) {
			deleteReminder((ContainerReminder)item);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	// private methods : initialize and dispose
	///////////////////////////////////////////////////////////////////////////////////////////
	
	private void initializeCalendar(ContainerCalendar containerCalendar) {
		// Disposing first makes re-initializing the same container harmless: no listener is added
		// twice, and the old commands are released. stackDidPopObject depends on this when the
		// calendar becomes the top again.
		disposeCalendar(containerCalendar);
		
		containerCalendar.setAddCommand(new RelayCommand(containerCalendar, this));
		containerCalendar.setSelectCommand(new RelayCommand(containerCalendar, this));
		
		// A date of 0 means none was set, so the calendar opens on today's local midnight.
		if (containerCalendar.getDate() == 0) {
			containerCalendar.setDate((int)(new LocalDate().toDate().getTime() / 1000));
		}
		
		loadCalendar(containerCalendar);

		// The listener is attached only after the date is set and loaded, so the setDate above
		// does not trigger a second loadCalendar.
		containerCalendar.addPropertyChangeListener(this);
	}

	private void disposeCalendar(ContainerCalendar containerCalendar) {
		containerCalendar.removePropertyChangeListener(this);
		
		if (containerCalendar.getAddCommand() != null) {
			containerCalendar.getAddCommand().dispose();
		}
		
		if (containerCalendar.getSelectCommand() != null) {
			containerCalendar.getSelectCommand().dispose();
		}
	}

	private void initializeDates(ContainerDates containerDates) {
		// Same reset as initializeCalendar, so a re-push after a pop rebuilds the commands and the
		// listener exactly once.
		disposeDates(containerDates);
		
		containerDates.setAddCommand(new RelayCommand(containerDates, this));
		containerDates.setSelectCommand(new RelayCommand(containerDates, this));
		
		loadDates(containerDates);

		containerDates.addPropertyChangeListener(this);
	}

	private void disposeDates(ContainerDates containerDates) {
		containerDates.removePropertyChangeListener(this);
		
		if (containerDates.getAddCommand() != null) {
			containerDates.getAddCommand().dispose();
		}

		if (containerDates.getSelectCommand() != null) {
			containerDates.getSelectCommand().dispose();
		}
	}

	private void initializeDate(ContainerDate containerDate) {
		disposeDate(containerDate);
		
		containerDate.setSaveCommand(new RelayCommand(containerDate, this));
		containerDate.setCancelCommand(new RelayCommand(containerDate, this));
		containerDate.setDeleteCommand(new RelayCommand(containerDate, this));
		
		// Entries created by the add commands already carry a positive key, so they also go
		// through loadDate, which finds no row and loads only their reminders.
		if (containerDate.getDate() > 0) {
			loadDate(containerDate);
		}

		containerDate.addPropertyChangeListener(this);
		// Listening on the reminders catches isEnabled turning on, which makes propertyChange open
		// the reminders screen.
		containerDate.getReminders().addPropertyChangeListener(this);
	}

	private void disposeDate(ContainerDate containerDate) {
		containerDate.removePropertyChangeListener(this);
		containerDate.getReminders().removePropertyChangeListener(this);

		if (containerDate.getSaveCommand() != null) {
			containerDate.getSaveCommand().dispose();
		}

		if (containerDate.getCancelCommand() != null) {
			containerDate.getCancelCommand().dispose();
		}

		if (containerDate.getDeleteCommand() != null) {
			containerDate.getDeleteCommand().dispose();
		}
	}

	private void initializeReminders(ContainerReminders containerReminders) {
		// Reminder lists owned by other sources are left to other handlers.
		if (containerReminders.getSource() instanceof ContainerDate) {
			loadReminders(containerReminders);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	// relay protocol
	///////////////////////////////////////////////////////////////////////////////////////////

	public boolean relayCommandCanExecute(RelayCommand command, Object parameter) {
		// Each command is matched by identity against the commands its container holds, so a
		// disposed or replaced command falls through to false.
		if (command.getObject() instanceof ContainerCalendar) {
			ContainerCalendar containerCalendar = (ContainerCalendar)command.getObject();
			if (
				command == containerCalendar.getAddCommand() || 
				command == containerCalendar.getSelectCommand()
				){
				return true;
			}
		} else if (command.getObject() instanceof ContainerDates) {
			ContainerDates containerDates = (ContainerDates)command.getObject();
			if (
				command == containerDates.getAddCommand() || 
				command == containerDates.getSelectCommand()
				){
				return true;
			}
		} else if (command.getObject() instanceof ContainerDate) {
			ContainerDate containerDate = (ContainerDate)command.getObject();
			if (command == containerDate.getSaveCommand()) {
				// Save needs a category, a start and a non-empty name. propertyChange re-evaluates
				// this whenever one of those three fields changes.
				if (
					containerDate.getCategoryId() != ContainerDate.CategoryNotSet &&
					containerDate.getStartsOn() > 0 &&
					containerDate.getName() != null && containerDate.getName().length() > 0
					) {
					return true;
				}
				else {
					return false;
				}
			}
			else if (command == containerDate.getCancelCommand()) {
				return true;
			}
			else if (command == containerDate.getDeleteCommand()) {
				// Delete is offered only once savedOn is positive, meaning the entry was loaded
				// from or written to the table.
				if (containerDate.getSavedOn() > 0) {
					return true;
				}
				else {
					return false;
				}
			}
		}
		
		return false;
	}

	public void relayCommandExecute(RelayCommand command, Object parameter) {
		if (command.getObject() instanceof ContainerCalendar) {
			ContainerCalendar containerCalendar = (ContainerCalendar)command.getObject();
			if (command == containerCalendar.getAddCommand()) {
				// add
				ContainerDate containerDate = new ContainerDate();
				// The entry's key is the creation time in seconds. Pushing the entry makes
				// stackDidPushObject initialize it.
				containerDate.setDate((int)(new Date().getTime() / 1000));

				_model.getOpenedContainers().push(containerDate);
			}
			else if (command == containerCalendar.getSelectCommand()) {
				// select
				_model.getOpenedContainers().push((ContainerDates)parameter);
			}
		} else if (command.getObject() instanceof ContainerDates) {
			ContainerDates containerDates = (ContainerDates)command.getObject();
			ContainerDate containerDate = null;

			if (command == containerDates.getAddCommand()) {
				// add
				containerDate = new ContainerDate();
				containerDate.setDate((int)(new Date().getTime() / 1000));
				// An entry added from a day view starts at that day's midnight, so it passes the
				// start check of the save command from the outset.
				containerDate.setStartsOn(containerDates.getDate());
			}
			else if (command == containerDates.getSelectCommand()) {
				// select
				containerDate = (ContainerDate)parameter;
			}
			
			_model.getOpenedContainers().push(containerDate);
		} else if (command.getObject() instanceof ContainerDate) {
			ContainerDate containerDate = (ContainerDate)command.getObject();
			if (command == containerDate.getSaveCommand()) {
				// save
				saveDate(containerDate);
				
				DialogImage dialogImage = new DialogImage();
				dialogImage.setImageRes(R.drawable.infosave);
				dialogImage.setAutoHideDuration(Globals.dialogDefaultDisplayDuration());
				
				// After saving, the editor stays open and a notice is shown that hides itself
				// after the default duration.
				_model.setVisibleDialog(dialogImage);
			}
			else if (command == containerDate.getCancelCommand()) {
				// pop current state
				_model.getOpenedContainers().pop();
			}
			else if (command == containerDate.getDeleteCommand()) {
				// delete and pop current state
				deleteDate(containerDate);
				// The entry is deleted before the pop, so the day or calendar re-initialized by
				// the pop reloads without it.
				_model.getOpenedContainers().pop();
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	// observable stack protocol
	///////////////////////////////////////////////////////////////////////////////////////////

	public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase item) {
		if (item instanceof ContainerCalendar) {
			initializeCalendar((ContainerCalendar)item);
		} 
		else if (item instanceof ContainerDates) {
			initializeDates((ContainerDates)item);
		}
		else if (item instanceof ContainerDate) {
			initializeDate((ContainerDate)item);
		}
		else if (item instanceof ContainerReminders) {
			initializeReminders((ContainerReminders)item);
		}		
	}

	public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase item) {
		if (item instanceof ContainerCalendar) {
			disposeCalendar((ContainerCalendar)item);
		} 
		else if (item instanceof ContainerDates) {
			disposeDates((ContainerDates)item);
		}
		else if (item instanceof ContainerDate) {
			disposeDate((ContainerDate)item);
		}
		
		// The revealed top is re-initialized so that lists reflect any save or delete. A date
		// editor is skipped, because initializeDate would reload it from the table and discard
		// unsaved edits, for example when returning from its reminders.
		if (!(stack.peek() instanceof ContainerDate)) {
			stackDidPushObject(stack, stack.peek());
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	// property change listener protocol
	///////////////////////////////////////////////////////////////////////////////////////////
	
	public void propertyChange(PropertyChangeEvent event) {
		// The base handler sees every event first; the branches below only add date-specific
		// behaviour.
		super.propertyChange(event);

		if (event.getSource() instanceof ContainerCalendar) {
			ContainerCalendar containerCalendar = (ContainerCalendar)event.getSource();
			if (event.getPropertyName().equals("date")) {
				loadCalendar(containerCalendar);
			}
		} 
		else if (event.getSource() instanceof ContainerDates) {
			ContainerDates containerDates = (ContainerDates)event.getSource();
			if (event.getPropertyName().equals("date")) {
				loadDates(containerDates);
			}
		} 
		else if (event.getSource() instanceof ContainerDate) {
			ContainerDate containerDate = (ContainerDate)event.getSource();
			if (
				event.getPropertyName().equals("name") || 
				event.getPropertyName().equals("startsOn") ||
				event.getPropertyName().equals("endsOn")
				) {
				// Reminders copy the date's name and start when created. After those fields
				// change, the reminders are dropped from the list and switched off; the stored ones
				// stay until the date is saved or a reminder is added again, so cancel keeps them.
				// Setting isEnabled to false does not trigger the branch that adds a reminder.
				containerDate.getReminders().getItems().clear();
				containerDate.getReminders().setIsEnabled(false);
			}
			if (event.getPropertyName().equals("categoryId")) {
				// A default name is filled in only while the name is empty, so a name the user has
				// typed is never replaced. Setting it fires a "name" event, which clears the
				// reminders and refreshes the save command.
				if (containerDate.getName() == null || containerDate.getName().length() == 0) {
					int nameRes = 0;
	        
	        switch (containerDate.getCategoryId()) {
            case ContainerDate.CategoryMissedDayHalf: 
            	nameRes  = R.string.DateCategory4;
            	break;
            case ContainerDate.CategoryMissedDayFull: 
            	nameRes  = R.string.DateCategory8;
            	break;
            case ContainerDate.CategoryDiseasePush: 
            	nameRes  = R.string.DateCategory16;
            	break;
	        }
	        
	        // Categories without a case leave nameRes at 0, and the name stays empty.
	        if (nameRes > 0) {
		        containerDate.setName(getContext().getResources().getString(nameRes));
	        }
				}
			} 
			else if (event.getPropertyName().equals("startsOn") || event.getPropertyName().equals("endsOn")) {
				// When start falls after end, the field not just edited is cleared. With an end on
				// March 5, setting the start to March 7 resets the end to 0, which saveDate stores
				// as NULL. The resulting event sees a 0 and does not loop.
				if (containerDate.getStartsOn() > 0 && containerDate.getEndsOn() > 0 && containerDate.getStartsOn() > containerDate.getEndsOn()) {
					if (event.getPropertyName().equals("startsOn")) {
						containerDate.setEndsOn(0);
					}
					else {
						containerDate.setStartsOn(0);
					}
				}
			}

			// These are the fields the save check reads; endsOn is not among them, so its changes
			// need no refresh.
			if (
				event.getPropertyName().equals("name") || 
				event.getPropertyName().equals("categoryId") ||
				event.getPropertyName().equals("startsOn")
			) {
				((RelayCommand)containerDate.getSaveCommand()).triggerCanExecuteChanged();
			}
		} 
		else if (event.getSource() instanceof ContainerReminders) {
			ContainerReminders containerReminders = (ContainerReminders)event.getSource();
			if (event.getPropertyName().equals("isEnabled") && containerReminders.getIsEnabled() && containerReminders.getItems().size() <= 0) {
				// The reminders listener is attached only in initializeDate, so the edited
				// ContainerDate is expected to be the top of the stack here.
				ContainerDate containerDate = (ContainerDate)_model.getOpenedContainers().peek();
				
				// open reminders
				_database.remove(TableNameReminders, getLoadRemindersWhere(containerReminders));
				_model.getOpenedContainers().push(containerReminders);
				
				// add reminder
				containerReminders.removePropertyChangeListener(this);
				containerReminders.setIsEnabled(true);
				containerReminders.addPropertyChangeListener(this);
				
				ContainerReminder containerReminder = new ContainerReminder();
				containerReminder.setList(containerDate.getReminders());
				containerReminder.setDate(containerDate.getDate());
				containerReminder.setName(containerDate.getName());
				containerReminder.setRepeat(ContainerReminder.RepeatNone);
				// The default reminder is one day before the start. A start of March 10 00:00
				// gives March 9 00:00.
				containerReminder.setStartsOn(containerDate.getStartsOn() - 86400);
				
				containerReminders.getItems().add(containerReminder);
			}
		}
	}
}
