/*
 * Keeps reminders in the Reminders table, where the integer date column identifies each row, and
 * rebuilds an in-memory reminders list from that table. loadReminders selects the dates and
 * creates one reminder per row, filling each through loadReminder. It then carries over the list's
 * unsaved items and sets the list's enabled flag before replacing its contents. saveReminder
 * stamps savedOn and writes the row under its date, and deleteReminder removes the row with that
 * date.
 */
package com.alsator.p537.controller;

import android.content.ContentValues;

import com.alsator.p537.valueObjects.ContainerDate;
import com.alsator.p537.valueObjects.ContainerDrug;
import com.alsator.p537.valueObjects.ContainerListItemBase;
import com.alsator.p537.valueObjects.ContainerReminder;
import com.alsator.p537.valueObjects.ContainerReminders;

import java.util.ArrayList;
import java.util.Date;

public class RemindersBaseHandler extends BaseHandler{
	
	// ******************************************************** Database
	
	protected static final String TableNameReminders = "Reminders";
	
	// ******************************************************** Query addition
	
	protected String getLoadRemindersWhere(ContainerReminders reminders){
		// The reminders argument is not consulted, and the null result is passed as the where
		// clause of the select in loadReminders.
		return null;
	}
	
	// ******************************************************** Load / Save
	
	protected void loadReminders(ContainerReminders reminders) {
		
		// Only the date column is requested here; every other field comes from loadReminder, which
		// runs one extra select for each row.
		ArrayList<ContentValues> values = _database.select(TableNameReminders, getLoadRemindersWhere(reminders), new String[]{ "date" });
		ArrayList<ContainerListItemBase>  newList = new ArrayList<ContainerListItemBase>();
		{
			for (ContentValues value : values){
				
				ContainerReminder reminder = new ContainerReminder();
				newList.add(reminder);
				reminder.setDate(value.getAsInteger("date"));
				reminder.setList(reminders);
				loadReminder(reminder);
				
			}
		}
		// Items whose savedOn is 0 have never been written, so they are carried over to keep a
		// reminder that is still being created. Saved items are dropped because the rows read
		// above already stand for them.
		for (ContainerListItemBase item : reminders.getItems()){
			
			ContainerReminder reminder = (ContainerReminder)item;
			if (item.getSavedOn() == 0){
				newList.add(reminder);
			}
		}
		{
			// The list counts as enabled when any reminder in the rebuilt list is enabled; an
			// empty list gives false.
			boolean enabled = false;
			for (ContainerListItemBase item : newList){
				ContainerReminder reminder = (ContainerReminder)item;
				if (reminder.getIsEnabled()){
					enabled = true;
					break;
				}
			}
			reminders.setIsEnabled(enabled);
		}
		reminders.getItems().replace(newList);
	}
	protected void loadReminder(ContainerReminder reminder) {
		
		// Only the first matching row is used. With no match, the reminder keeps the values it
		// already has, as a newly added one does.
		ArrayList<ContentValues> values = _database.select(TableNameReminders, "date=" + reminder.getDate());
		if (values.size() > 0){
			ContentValues value = values.get(0);
			reminder.setStartsOn(value.getAsInteger("startsOn"));
			reminder.setEndsOn(value.getAsInteger("endsOn"));
			reminder.setIsEnabled(value.getAsBoolean("isEnabled"));
			reminder.setName(value.getAsString("name"));
			reminder.setRepeat(value.getAsInteger("repeat"));
			reminder.setSavedOn(value.getAsInteger("savedOn"));
		}
		
	}
	protected void saveReminder(ContainerReminder reminder) {
		
		// savedOn holds seconds since the epoch. A nonzero value is what other code treats as
		// "already stored".
		reminder.setSavedOn((int)(new Date().getTime() / 1000));
		
		ContentValues value = new ContentValues();
		value.put("date", reminder.getDate());
		value.put("startsOn", reminder.getStartsOn());
		value.put("endsOn", reminder.getEndsOn());
		value.put("name", reminder.getName());
		value.put("savedOn", reminder.getSavedOn());
		value.put("isEnabled", reminder.getIsEnabled());
		value.put("repeat", reminder.getRepeat());
		
		if (reminder.getList() != null){
			
			// The owner's getDate is written as drugId or dateId. A source of any other type, or
			// none, adds neither column.
			Object source = ((ContainerReminders)(reminder.getList())).getSource();
			ContainerDrug drug = (source == null || source instanceof ContainerDrug == false) ? null : (ContainerDrug)source;
			ContainerDate date = (source == null || source instanceof ContainerDate == false) ? null : (ContainerDate)source;
			
			if (drug != null){
				value.put("drugId", drug.getDate());
			}
			if (date != null){
				value.put("dateId", date.getDate());
			}
		}
		
		// The same date condition is used by deleteReminder, so the date value must stay unchanged
		// once a reminder is saved.
		_database.save(TableNameReminders, value, "date=" + reminder.getDate());
		
	}
	protected void deleteReminder(ContainerReminder reminder) {
		_database.remove(TableNameReminders, "date=" + reminder.getDate());
	}
}
