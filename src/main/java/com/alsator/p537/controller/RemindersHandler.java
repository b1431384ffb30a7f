/*
 * Connects reminder containers to commands, property listeners and system alarms. Pushes on the
 * model's opened-containers stack go to stackDidPushObject, which builds fresh commands and
 * listeners for a reminders list, a single reminder, or the list held by a drug or date; pops
 * dispose them and re-initialize the new top. The commands come back through
 * relayCommandCanExecute and relayCommandExecute to add, open, save, delete or cancel a reminder.
 * Every save, delete, resume and stop calls updateNotifications, which cancels the alarms recorded
 * in shared preferences and schedules new ones. propertyChange keeps a list's enabled flag and its
 * items' flags in step.
 */
package com.alsator.p537.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorviza.cedapp.R;
import com.alsator.p537.NotificationsReceiver;
import com.alsator.p537.commands.RelayCommand;
import com.alsator.p537.globals.Globals;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerDate;
import com.alsator.p537.valueObjects.ContainerDrug;
import com.alsator.p537.valueObjects.ContainerListItemBase;
import com.alsator.p537.valueObjects.ContainerReminder;
import com.alsator.p537.valueObjects.ContainerReminders;
import com.alsator.p537.valueObjects.DialogImage;
import com.alsator.p537.valueObjects.ObservableStack;

import java.beans.PropertyChangeEvent;
import java.util.Date;
import java.util.UUID;

public class RemindersHandler extends RemindersBaseHandler {
	
	// ******************************************************** Constructors
	
	// clean up
	
	@Override
	public void dispose(){
		// Removes the stack listener added in the constructor before the base class runs its own
		// cleanup.
		_model.getOpenedContainers().removeListener(this);
		super.dispose();
	}
	public RemindersHandler(){
		super();
		// Once registered, this handler has stackDidPushObject and stackDidPopObject called for
		// each change of the opened containers.
		_model.getOpenedContainers().addListener(this);
	}
	
	// ******************************************************** Load / Save

	@Override
	protected void saveReminder(ContainerReminder reminder) {
		super.saveReminder(reminder);
		// Alarms are rebuilt after the row is written, so the reload inside updateNotifications
		// sees the new values.
		updateNotifications();
	}
	@Override
	protected void deleteReminder(ContainerReminder reminder) {
		super.deleteReminder(reminder);
		updateNotifications();
	}
	
	// ******************************************************** Initialize / Dispose
	
	// Reminders
	
	private void initializeReminders(ContainerReminders reminders) {
		
		// Disposing first makes this safe to repeat, since stackDidPopObject re-initializes the
		// container now on top. Without it, the old commands and listeners would stay attached
		// next to the new ones.
		disposeReminders(reminders);
		
		reminders.setAddCommand(new RelayCommand(reminders, this));
		reminders.setSelectCommand(new RelayCommand(reminders, this));
		
		// Only a list without a source is loaded from the table here; the list of a drug or date
		// keeps its current items.
		if (reminders.getSource() == null){
			loadReminders(reminders);
		}
		
		// list changes
		
		for (ContainerListItemBase item : reminders.getItems()){
			// Item listeners let propertyChange react when a name, start time, repeat value or
			// enabled flag is edited.
			item.addPropertyChangeListener(this);
		}
		reminders.addPropertyChangeListener(this);
	}
	private void disposeReminders(ContainerReminders reminders) {
		
		reminders.removePropertyChangeListener(this);
		for (ContainerListItemBase item : reminders.getItems()){
			item.removePropertyChangeListener(this);
		}
		
		if (reminders.getAddCommand() != null){
			reminders.getAddCommand().dispose();
		}
		if (reminders.getSelectCommand() != null){
			reminders.getSelectCommand().dispose();
		}
	}
	
	// Reminder
	
	private void initializeReminder(ContainerReminder reminder) {
		
		// Dispose first for the same reason as for lists: re-initialization after a pop must not
		// stack a second set of commands and listeners.
		disposeReminder(reminder);
		
		reminder.setSaveCommand(new RelayCommand(reminder, this));
		reminder.setDeleteCommand(new RelayCommand(reminder, this));
		reminder.setCancelCommand(new RelayCommand(reminder, this));
		
		// Reloading replaces unsaved edits with the stored row. A reminder with no row yet keeps
		// its values.
		loadReminder(reminder);
		
		reminder.addPropertyChangeListener(this);
	}
	private void disposeReminder(ContainerReminder reminder) {
		
		reminder.removePropertyChangeListener(this);
		
		if (reminder.getSaveCommand() != null){
			reminder.getSaveCommand().dispose();
		}
		if (reminder.getDeleteCommand() != null){
			reminder.getDeleteCommand().dispose();
		}
		if (reminder.getCancelCommand() != null){
			reminder.getCancelCommand().dispose();
		}
	}
	
	// Drug
	
	private void initializeDrug(ContainerDrug drug){
		disposeDrug(drug);
		// A drug only contributes its reminders list, which is prepared exactly like a pushed
		// list.
		initializeReminders(drug.getReminders());
	}
	private void disposeDrug(ContainerDrug drug){
		disposeReminders(drug.getReminders());
	}
	
	// Date
	
	private void initializeDate(ContainerDate date){
		disposeDate(date);
		// A date is handled the same way as a drug, through its reminders list.
		initializeReminders(date.getReminders());
	}
	private void disposeDate(ContainerDate date){
		disposeReminders(date.getReminders());
	}
	
	// ******************************************************** Notifications
	
	private static final String SharedPreferencesKey = "RemindersHandlerSharedPreferencesKey";
	private static final String SettingsKeyNotifications = "Notifications";
	/**
	 * Cancels the alarms recorded last time, then schedules alarms for every enabled and unexpired
	 * reminder read from the table, and finally stores the new identifiers.
	 */
	private void updateNotifications(){
		
		AlarmManager alarmManager = (AlarmManager)getContext().getSystemService(Context.ALARM_SERVICE);
		SharedPreferences settings = getContext().getSharedPreferences(SharedPreferencesKey, 0);
		// The identifiers of the earlier alarms are kept as one semicolon-separated string; an
		// empty string means none were recorded.
		String notificationIds = settings.getString(SettingsKeyNotifications, "");
		
		// Clear previous alarms
		
		if (notificationIds.length() > 0){
			String[] notifications = notificationIds.split(";");
			for (String notificationId : notifications)
			{
				Intent intent = new Intent(getContext(), NotificationsReceiver.class);
				// The same receiver class and the same request code (the identifier's hashCode)
				// are used as when the alarm was set. Extras do not take part in PendingIntent
				// matching, so this refers to the earlier alarm, and cancel removes it.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), notificationId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				alarmManager.cancel(pendingIntent);
			}
		}
		
		// Set new alarms
		
		ContainerReminders reminders = new ContainerReminders();
		// The reminders come from a fresh list built from the table rather than from any list on
		// screen.
		loadReminders(reminders);
		notificationIds = "";
		
		for (ContainerBase item : reminders.getItems()){
			
			ContainerReminder reminder = (ContainerReminder)item;
			
			if (reminder.getIsEnabled()){
				
				// Times are compared in seconds since the epoch, the same unit as startsOn, endsOn
				// and savedOn.
				int currentDate = (int)(new Date().getTime() / 1000);
				
				// skip expired reminders
				
				if ((reminder.getEndsOn() != 0 && reminder.getEndsOn() < currentDate)
					|| (reminder.getRepeat() == ContainerReminder.RepeatNone && reminder.getStartsOn() < currentDate)
					){
					// A reminder is skipped when its end time has passed, or when it does not
					// repeat and its start time has passed.
					continue;
				}
				
				// The loop steps from startsOn by the repeat amount, setting alarms only for times
				// that are not in the past. Example: startsOn is now-100, repeat is 3600, and
				// endsOn is 0. The first pass only advances time to now+3500. Each later pass sets
				// one alarm, until the count reaches the per-reminder maximum or time reaches
				// endsOn.
				int time = reminder.getStartsOn();
				int currentNotificationCount = 0;
				
				do {
					if (time >= currentDate){
						
						// create new notification
						
						String notificationId = UUID.randomUUID().toString();
						
						Intent intent = new Intent(getContext(), NotificationsReceiver.class);
						
						intent.putExtra(Globals.notificationsIdKey(), reminder.getDate());
						intent.putExtra(Globals.notificationsNameKey(), reminder.getName());
						Date date = new Date( ((long)time) * 1000 );
						System.out.println(date);
						PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), notificationId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
						// RTC_WAKEUP uses wall-clock milliseconds and wakes the device, so a dose
						// reminder is not held back while the device sleeps.
						alarmManager.set(AlarmManager.RTC_WAKEUP, ((long)time) * 1000, pendingIntent);
						
						// Each new identifier is appended with a ";" separator, and the string is
						// saved at the end for the next cancel pass.
						notificationIds += (notificationIds.length() == 0 ? "" : ";") + notificationId;
						
						if (reminder.getRepeat() == ContainerReminder.RepeatNone){
							// A reminder that does not repeat gets exactly one alarm, at its start
							// time.
							break;
						}
						currentNotificationCount++;
					}
					time += reminder.getRepeat();
				} while (currentNotificationCount < Globals.maxNumberOfNotificationsPerReminder()
					&& (reminder.getEndsOn() == 0 || time < reminder.getEndsOn()));
			}
		}
		
		// Save notification identifiers
		
		SharedPreferences.Editor editor = settings.edit();
		// commit writes synchronously, so the next call to this method reads these identifiers.
		editor.putString(SettingsKeyNotifications, notificationIds);
		editor.commit();
		
	}
	
	// application delegate
	
	@Override
	public void applicationDidResume() {
		super.applicationDidResume();
		// Alarms are also rebuilt when the application resumes or stops, not only on save or
		// delete.
		updateNotifications();
	}
	@Override
	public void applicationDidStop() {
		super.applicationDidStop();
		updateNotifications();
	}
	
	// ******************************************************** Interaction
	
	@Override
	public boolean relayCommandCanExecute(RelayCommand command, Object parameter) {
		
		// The base result is kept for commands that match none of the cases below.
		boolean result = super.relayCommandCanExecute(command, parameter);
		
		if (command.getObject() instanceof ContainerReminders){
			
			ContainerReminders reminders = (ContainerReminders)command.getObject();
			
			if (command == reminders.getAddCommand()){
				// always :-)
				result = true;
			}
			else if (command == reminders.getSelectCommand()){
				// always :-)
				result = true;
			}
		}
		else if (command.getObject() instanceof ContainerReminder){
			
			ContainerReminder reminder = (ContainerReminder)command.getObject();
			
			if (command == reminder.getSaveCommand()){
				// Saving needs a positive start time and a non-empty name, so a name of ""
				// disables Save.
				result = reminder.getStartsOn() > 0 && reminder.getName() != null && reminder.getName().length() > 0;
			}
			else if (command == reminder.getDeleteCommand()){
				// Delete is offered only for a reminder that has been stored, meaning its savedOn
				// is greater than 0.
				result = reminder.getSavedOn() > 0;
			}
			else if (command == reminder.getCancelCommand()){
				// always :-)
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
	public void relayCommandExecute(RelayCommand command, Object parameter) {
		
		super.relayCommandExecute(command, parameter);
		
		if (command.getObject() instanceof ContainerReminders){
			
			ContainerReminders reminders = (ContainerReminders)command.getObject();
			
			ContainerReminder reminder = null;
			
			if (command == reminders.getAddCommand()){
				
				reminder = new ContainerReminder();
				reminder.setList(reminders);
				// A new reminder's date is the current time in seconds, and that value then serves
				// as its row key.
				reminder.setDate((int)(new Date().getTime() / 1000));
			}
			else if (command == reminders.getSelectCommand()){
				
				reminder = (ContainerReminder)parameter;
			}
			
			// Pushing the reminder starts stackDidPushObject, which gives it commands and
			// listeners through initializeReminder.
			_model.getOpenedContainers().push(reminder);
		}
		else if (command.getObject() instanceof ContainerReminder){
			
			ContainerReminder reminder = (ContainerReminder)command.getObject();
			
			if (command == reminder.getSaveCommand()){
				
				// The reminder stays open after saving; the image dialog confirms the save and
				// hides itself after the default duration.
				saveReminder(reminder);
				
				DialogImage dialog = new DialogImage();
				dialog.setImageRes(R.drawable.infosave);
				dialog.setAutoHideDuration(Globals.dialogDefaultDisplayDuration());
				_model.setVisibleDialog(dialog);
			}
			else if (command == reminder.getDeleteCommand()){
				
				deleteReminder(reminder);
				
				// Popping disposes the deleted reminder and re-initializes whatever is now on top,
				// so that container is reloaded without the deleted row.
				_model.getOpenedContainers().pop();
			}
			else if (command == reminder.getCancelCommand()){
				
				// Cancel writes nothing. The pop disposes the reminder and re-initializes the
				// container below it.
				_model.getOpenedContainers().pop();
			}
		}
	}
	
	// ******************************************************** Property changes
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		
		if (event.getSource() instanceof ContainerReminders){
			
			ContainerReminders reminders = (ContainerReminders)event.getSource();
			
			if (event.getPropertyName().equals("isEnabled")){
				
				// update reminders
				
				for(ContainerListItemBase containerListItemBase : reminders.getItems()){
					ContainerReminder reminder = (ContainerReminder)containerListItemBase;
					reminder.removePropertyChangeListener(this);
					// The item listener is removed around the change so that the item branch below
					// does not recompute the list flag and save again for every item.
					reminder.setIsEnabled(reminders.getIsEnabled());
					reminder.addPropertyChangeListener(this);
					
					// Only stored reminders are written; unsaved ones get the new flag and are
					// written when the user saves them.
					if (reminder.getSavedOn() > 0){
						saveReminder(reminder);
					}
				}
				
				return;
			}
		}
		else if (event.getSource() instanceof ContainerReminder){
			
			ContainerReminder reminder = (ContainerReminder)event.getSource();
			
			// A change of name or start time re-evaluates whether Save can run.
			if (event.getPropertyName().equals("name") || event.getPropertyName().equals("startsOn")){
				((RelayCommand)reminder.getSaveCommand()).triggerCanExecuteChanged();
			}
			else if (event.getPropertyName().equals("repeat")){
				
				if (reminder.getRepeat() == ContainerReminder.RepeatNone){
					// A reminder that does not repeat has its end time cleared to 0.
					reminder.setEndsOn(0);
				}
			}
			else if (event.getPropertyName().equals("isEnabled")){
				
				ContainerReminders reminders = (ContainerReminders)reminder.getList();
				
				// The list is enabled when any item is enabled. For example, disabling one of two
				// enabled items leaves the list enabled.
				boolean enabled = false;
				for(ContainerListItemBase containerListItemBase : reminders.getItems()){
					ContainerReminder listedReminder = (ContainerReminder)containerListItemBase;
					if (listedReminder.getIsEnabled()){
						enabled = true;
						break;
					}
				}
				
				// The list listener is removed here; otherwise the list branch above would push
				// the new list flag onto every item.
				reminders.removePropertyChangeListener(this);
				reminders.setIsEnabled(enabled);
				reminders.addPropertyChangeListener(this);
				
				if (reminder.getSavedOn() > 0){
					saveReminder(reminder);
				}
				
				return;
			}
		}
	}
	
	// ******************************************************** Push / Pop
	
	@Override
	public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
		// Initialization is chosen by the type of the pushed object; objects of any other type are
		// left to the base class.
		super.stackDidPushObject(stack, object);
		
		if (object instanceof ContainerReminders){
			initializeReminders((ContainerReminders)object);
		}
		else if (object instanceof ContainerReminder){
			initializeReminder((ContainerReminder)object);
		}
		else if (object instanceof ContainerDrug){
			initializeDrug((ContainerDrug)object);
		}
		else if (object instanceof ContainerDate){
			initializeDate((ContainerDate)object);
		}
	}
	@Override
	public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
		// The popped object is disposed by type. The object now on top is then passed to
		// stackDidPushObject, which rebuilds its commands and listeners and reloads it where the
		// initializers do.
		if (object instanceof ContainerReminders){
			disposeReminders((ContainerReminders)object);
		}
		else if (object instanceof ContainerReminder){
			disposeReminder((ContainerReminder)object);
		}
		else if (object instanceof ContainerDrug){
			disposeDrug((ContainerDrug)object);
		}
		else if (object instanceof ContainerDate){
			disposeDate((ContainerDate)object);
		}
		
		// re-initialize the object now on top of the stack
		
		stackDidPushObject(stack, _model.getOpenedContainers().peek());
	}
}
